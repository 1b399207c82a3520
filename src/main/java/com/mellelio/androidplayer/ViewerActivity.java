package com.mellelio.androidplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.cec.ResponseHandler;
import app.cec.TaskRunnable;
import app.common.SynchronizedLazy;
import app.core.ApplicationComponent;
import app.core.HeartbeatState;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.core.ViewerJsBridge;
import app.core.ViewerWebClient;
import app.device.control.CecControlFactory;
import app.diagnostics.PlayerMonitor;
import app.env.UrlBuilder;
import app.messaging.NotificationChannels;
import app.network.ConnectivityUtils;
import app.provisioning.UsbPermissionManager;
import app.receiver.PlayerEventReceiver;
import app.receiver.WebViewRecoveryTask;
import app.state.AppState;
import app.session.SessionManager;
import app.system.SystemInfo;
import app.viewer.EventBus;
import app.viewer.ViewerProvider;
import app.watchdog.WatchdogHeartbeat;
import events.BroadcastEvent;
import kotlin.Unit;
import touch.ActivityTouchListener;

/**
 * The player's main screen: a full-screen WebView on the viewer page for the stored display and
 * environment, with the "AndroidPlayer" bridge, the watchdog heartbeat and the wake-up handling.
 */
public final class ViewerActivity extends AppCompatActivity {
    /** Set when an activation finished; the next display id the page stores reports it. */
    public static volatile boolean activationCompleted;
    /** The kind of the activation that finished ("STANDARD", ...), reported with it. */
    public static volatile String activationKind;

    private static final long AUTO_REFRESH_MS = 20000L;
    private static final long WATCHDOG_HEARTBEAT_MS = 15000L;

    public EventBus eventBus;
    public CecControlFactory displayControlProvider;
    public WebView webView;
    public FrameLayout contentView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean resumed;
    public boolean screenSaverMode;
    public Runnable screenSaverRunnable;
    public boolean isPreviewMode;
    public boolean hasPendingReload;
    public boolean usbActivationActive;
    public UsbPermissionManager usbPermissionManager;
    public Dialog progressDialog;
    /**
     * Each lazy value is created on first use. createWebView hands the same bridge object to every
     * rebuilt WebView.
     */
    public final SynchronizedLazy lazyJavascriptBridge = new SynchronizedLazy(new ViewerProvider(this, 2));
    public final SynchronizedLazy lazyEventReceiver = new SynchronizedLazy(new ViewerProvider(this, 0));
    public final SynchronizedLazy lazyHeartbeatState = new SynchronizedLazy(new ViewerProvider(this, 4));
    public final WatchdogHeartbeatTask heartbeatTask = new WatchdogHeartbeatTask();

    /** Reloads the viewer while a failure page is showing, every 20 s. */
    public final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a failure page is reloaded, and only while online, so a working page is never
            // reloaded here.
            if (webView != null && ViewerWebClient.isNetworkFailurePage(webView) && ConnectivityUtils.isOnline(ViewerActivity.this)) {
                loadViewerUrl();
            }
            // Removing before posting keeps a single pending run, however often the task is
            // started.
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, AUTO_REFRESH_MS);
        }
    };

    /** Keeps the watchdog heartbeat going while enabled, every 15 s. */
    public final class WatchdogHeartbeatTask implements Runnable {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            // Disabling also drops the pending run, so no heartbeat follows setEnabled(false).
            if (!enabled) {
                mainHandler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            // A run already queued when the task was disabled stops here instead of rescheduling
            // itself.
            if (!enabled) {
                return;
            }
            WatchdogHeartbeat.startHeartbeat(ViewerActivity.this);
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, WATCHDOG_HEARTBEAT_MS);
        }
    }

    public PlayerApplication getPlayerApplication() {
        return (PlayerApplication) getApplication();
    }

    public RemoteLogger getLogger() {
        return getPlayerApplication().getLogger();
    }

    public RemoteLogger getPlayerLogger() {
        return getLogger();
    }

    public PlayerPreferences getPlayerPreferences() {
        return getPlayerApplication().getPlayerPreferences();
    }

    public HeartbeatState getHeartbeatState() {
        return (HeartbeatState) lazyHeartbeatState.getValue();
    }

    public boolean isAlive() {
        // This is false from the moment finish is called, not only after destroy.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getPlayerApplication casts, so this needs the application to be a PlayerApplication.
        ApplicationComponent component = (ApplicationComponent) getPlayerApplication().generatedComponent();
        eventBus = (EventBus) component.eventBus.get();
        displayControlProvider = (CecControlFactory) component.displayControlFactory.get();
        // The extra defaults to normal mode. It must be read before createWebView, which depends
        // on it.
        screenSaverMode = getIntent().getBooleanExtra("screen_saver_mode_active", false);
        contentView = new FrameLayout(this);
        setContentView(contentView);
        // contentView must be set first, because createWebView adds the new view to it.
        webView = createWebView();
        NotificationChannels.registerActivityReceiver(this, (PlayerEventReceiver) lazyEventReceiver.getValue(), PlayerEventReceiver.ACTION_FILTER);
        // Only the WAKEUP_DISPLAY action is acted on; other events pass by.
        eventBus.subscribe("ViewerActivity", event -> {
            if ("com.mellelio.androidplayer.WAKEUP_DISPLAY".equals(((BroadcastEvent) event).action)) {
                wakeUp();
            }
            return Unit.INSTANCE;
        });
        ConnectivityUtils.startKeepAlive(this);
        // onDestroy clears this only while it still points to this activity, so a newer viewer
        // keeps its place.
        getPlayerApplication().viewer = this;
        new PlayerMonitor(this, getLogger()).start();
        // The page loads last, once the WebView, the bridge and the receivers are in place.
        loadViewerUrl();
        // The daily update check; UpdateChecker keeps to its own daily limit.
        new ViewerProvider(this, 5).invoke();
    }

    /**
     * Builds the viewer's WebView in the content view, for the first start and for each rebuild:
     * system bars hidden, touches watched in screen-saver mode, the page checked from its looper.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView createWebView() {
        WebView view = new WebView(this);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        view.setWebViewClient(new ViewerWebClient(getPlayerApplication(), getLogger(), new ViewerProvider(this, 3), 0));
        // The bridge is added before any page loads, so the viewer page finds AndroidPlayer on its
        // first load.
        view.addJavascriptInterface(lazyJavascriptBridge.getValue(), "AndroidPlayer");
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hideSystemBars();
        if (screenSaverMode) {
            screenSaverRunnable = new TaskRunnable(15, this);
            view.setOnTouchListener(new ActivityTouchListener(1, this));
        }
        // The new WebView's looper gets a fresh handler, and a recovery task is posted on it after
        // 5000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getWebViewLooper exists from API 28; older devices get no recovery task.
            AppState.webView = view;
            AppState.handler = new Handler(view.getWebViewLooper());
            AppState.handler.postDelayed(new WebViewRecoveryTask(2), 5000L);
        }
        return view;
    }

    /** Hides the system bars; they come back for a while on a swipe. */
    public void hideSystemBars() {
        Window window = getWindow();
        // WindowInsetsController exists from API 30 (R).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = window.getInsetsController();
            insetsController.hide(WindowInsets.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            // Before API 30 the visibility flags are used. IMMERSIVE_STICKY shows the bars for a
            // while on a swipe, then hides them again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Loads the viewer page for the stored environment, staging number and display id. */
    public void loadViewerUrl() {
        PlayerPreferences preferences = getPlayerPreferences();
        int environment = preferences.getViewerEnvironment();
        // A missing staging number reads as "0".
        String stagingNumber = preferences.preferences.getString(preferences.keyStagingEnvironmentNumber, "0");
        // Set on each load, so SessionManager.environment matches the page shown. The activation
        // screen stores its display id under it.
        SessionManager.environment = environment;
        SystemInfo systemInfo = (SystemInfo) ((ApplicationComponent) getPlayerApplication().generatedComponent()).systemInfo.get();
        String url = new UrlBuilder(systemInfo).buildUrl(environment, stagingNumber != null ? stagingNumber : "0",
                preferences.getDisplayId(environment), isPreviewMode, null);
        // After onDestroy, webView is null, so the URL is built but nothing loads.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Provisions the display from a USB stick: asks for the stick's permission, then reads it. */
    public void activateFromUsb() {
        // A new manager per call; each one registers its own receiver and takes the device list
        // anew.
        new UsbPermissionManager(this).requestPermission();
    }

    /** Turns the screen on and brings the viewer to the front. */
    public void wakeUp() {
        new ResponseHandler(this, getLogger()).activateScreen();
        // REORDER_TO_FRONT brings an existing viewer in the task forward instead of stacking a
        // second one.
        startActivity(new Intent(this, ViewerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public void reportError(String displayId, String message) {
        getLogger().logError("E999999999", message, "displayId='" + displayId + "'");
    }

    /** The file PushReceiver looks for: the viewer keeps it while it is awake. */
    private java.io.File awakeMarker() {
        return new java.io.File(getFilesDir(), getString(R.string.viewerIsAwake));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The marker tells PushReceiver that the viewer is awake, so a WAKEUP push leaves it be.
        try {
            // createNewFile returns false without error when the file already exists, so repeated
            // resumes are harmless.
            awakeMarker().createNewFile();
        } catch (java.io.IOException ignored) {
            // without it, a WAKEUP push only brings the awake viewer to the front
        }
        WatchdogHeartbeat.startHeartbeat(this);
        // Removing before posting leaves exactly one pending check per resume.
        mainHandler.removeCallbacks(autoRefreshRunnable);
        mainHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_MS);
        // A reload asked for while paused runs here, once.
        if (hasPendingReload) {
            hasPendingReload = false;
            loadViewerUrl();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // delete returns false on a missing file without throwing. Without the marker, a WAKEUP
        // push acts again.
        awakeMarker().delete();
        mainHandler.removeCallbacks(autoRefreshRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The heartbeat stops first. The null below then removes every callback and message this
        // handler posted, the auto refresh included, and only those.
        heartbeatTask.setEnabled(false);
        if (getPlayerApplication().viewer == this) {
            getPlayerApplication().viewer = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver((PlayerEventReceiver) lazyEventReceiver.getValue());
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        // Only when the shared handler still belongs to this WebView, so a newer viewer's recovery
        // work is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppState.webView == webView && AppState.handler != null) {
            AppState.handler.removeCallbacksAndMessages(null);
            AppState.webView = null;
        }
        if (webView != null) {
            webView.removeJavascriptInterface("AndroidPlayer");
            webView.destroy();
            // Nulled so that a later loadViewerUrl loads nothing.
            webView = null;
        }
        super.onDestroy();
    }
}
