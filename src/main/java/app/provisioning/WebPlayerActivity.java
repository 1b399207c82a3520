package app.provisioning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.core.RemoteLogger;
import app.tasks.DispatchRunnable;

import player.update.MultiReceiver;

/**
 * A full-screen WebView on the app's local pages, whose JavaScript reaches the activity's
 * @JavascriptInterface methods as "Android". The screen closes with RESULT_OK or RESULT_CANCELED
 * when a bulk activation completes or is canceled (MultiReceiver kind 3).
 */
public abstract class WebPlayerActivity extends AppCompatActivity {
    public static final String JS_INTERFACE_NAME = "Android";

    public WebView webView;
    /** Injected before onCreate (ContextAvailableHandler). */
    public RemoteLogger logger;
    /**
     * One receiver serves both activation broadcasts. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    public final MultiReceiver activationReceiver = new MultiReceiver(3, this);

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WebView view = new WebView(this);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        view.setWebChromeClient(new BlankPosterChromeClient());
        // From API 17 only methods annotated @JavascriptInterface are exposed. The page calls them
        // on a WebView background thread, not the main thread.
        view.addJavascriptInterface(this, JS_INTERFACE_NAME);
        webView = view;
        setContentView(view);
        IntentFilter activationFilter = new IntentFilter("com.mellelio.androidplayer.action.ACTIVATION_COMPLETED");
        activationFilter.addAction("com.mellelio.androidplayer.action.ACTIVATION_CANCELED");
        // From API 33 the receiver must declare whether it is exported; NOT_EXPORTED takes only
        // this app's broadcasts and the system's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(activationReceiver, activationFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(activationReceiver, activationFilter);
        }
    }

    /** Loads a page on the main thread, whichever thread asks (the page's calls come on another). */
    public final void loadPage(String url) {
        // A new main-looper Handler per call is enough, since every post lands on the one main
        // queue in order.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 10, url));
    }

    public final RemoteLogger getLogger() {
        RemoteLogger remoteLogger = this.logger;
        if (remoteLogger == null) {
            // Thrown when getLogger runs before injection has set logger, as with a Kotlin
            // lateinit. The throw null below never runs.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("logger");
            throw null;
        }
        return remoteLogger;
    }

    @Override
    protected void onDestroy() {
        // This matches the single registration in onCreate, because unregistering the receiver a
        // second time would throw.
        unregisterReceiver(activationReceiver);
        if (webView != null) {
            // The bridge is removed before destroy, so the page can no longer call into the
            // activity while it goes away.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }
}
