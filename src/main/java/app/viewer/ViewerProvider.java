package app.viewer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import app.core.HeartbeatState;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.core.ViewerJsBridge;
import app.device.control.CecControlFactory;
import app.receiver.PlayerEventReceiver;
import app.watchdog.WatchdogAlarms;
import app.watchdog.WatchdogHeartbeat;

import com.mellelio.androidplayer.ViewerActivity;

import player.update.UpdateChecker;

import app.state.AppState;


import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One provider class for several lazily built values and actions, chosen by index; an index
 * without a branch throws.
 */
public final class ViewerProvider extends Lambda implements Function0 {
    public final int index;
    public final ViewerActivity activity;

    public ViewerProvider(final ViewerActivity activity, final int n) {
        super(0);
        this.index = n;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                final Object companion = PlayerEventReceiver.ACTION_FILTER;
                final ViewerActivity activity = this.activity;
                final EventBus eventBus = activity.eventBus;
                // eventBus must be set on the activity before this runs, otherwise this throws.
                if (eventBus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                    throw null;
                }
                return new PlayerEventReceiver(eventBus, activity.getLogger());
            }
            case 2: {
                final ViewerActivity activity2 = this.activity;
                final EventBus eventBus = activity2.eventBus;
                if (eventBus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                    throw null;
                }
                final CecControlFactory displayControlProvider = activity2.displayControlProvider;
                if (displayControlProvider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("displayControlProvider");
                    throw null;
                }
                return new ViewerJsBridge(activity2, eventBus, displayControlProvider, activity2.getLogger(), activity2.getPlayerPreferences());
            }
            case 3: {
                // Tears down the current WebView and builds a fresh one in its place
                final ViewerActivity activity3 = this.activity;
                final boolean screenSaverActive = ViewerActivity.activationCompleted;
                // Rebuilding on a finishing or destroyed activity is skipped and only Unit is
                // returned.
                if (activity3.isFinishing() || activity3.isDestroyed()) {
                    activity3.getLocalClassName();
                    return Unit.INSTANCE;
                }
                activity3.getLocalClassName();
                final Context applicationContext = activity3.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                final Context applicationContext2 = applicationContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext2, "context.applicationContext");
                // Stops the watchdog relaunch and marks the heartbeat as stopped so neither fires
                // against the WebView being torn down.
                WatchdogAlarms.cancelRelaunchAlarm(applicationContext2);
                final kotlinx.coroutines.CoroutineScope scope = WatchdogHeartbeat.appScope;
                WatchdogHeartbeat.isStarted = false;
                // On API 28 and up, pending recovery work on the old WebView's looper is dropped
                // before that WebView goes away; the handler must already exist or this throws.
                if (Build.VERSION.SDK_INT >= 28) {
                    Handler handler;
                    if ((handler = AppState.handler) == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("handler");
                        throw null;
                    }
                    handler.removeCallbacksAndMessages(null);
                    AppState.webView = null;
                }
                activity3.resumed = false;
                activity3.mainHandler.removeCallbacks(activity3.autoRefreshRunnable);
                final WebView webView = activity3.webView;
                if (webView != null) {
                    // Teardown failures are swallowed so a broken WebView never blocks building
                    // the replacement.
                    try {
                        webView.stopLoading();
                        // The bridge is removed before destroy so the old page can no longer reach
                        // "AndroidPlayer".
                        webView.removeJavascriptInterface("AndroidPlayer");
                        final ViewParent parent = webView.getParent();
                        ViewGroup viewGroup;
                        if (parent instanceof ViewGroup) {
                            viewGroup = (ViewGroup)parent;
                        }
                        else {
                            viewGroup = null;
                        }
                        if (viewGroup != null) {
                            // Detaches from the parent first; destroy is called on a view that is
                            // no longer in the layout.
                            viewGroup.removeView(webView);
                        }
                        webView.destroy();
                    }
                    catch (Exception ex) {
                        activity3.getLocalClassName();
                    }
                }
                activity3.webView = null;
                final WebView webView2 = activity3.createWebView();
                activity3.webView = webView2;
                // Only when the lifecycle is at least RESUMED are the heartbeat, the 20000 ms
                // auto-refresh and the URL load restarted; otherwise resumed stays false.
                if (activity3.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    activity3.resumed = true;
                    WatchdogHeartbeat.startHeartbeat(activity3);
                    // Removing before posting keeps at most one auto-refresh pending.
                    activity3.mainHandler.removeCallbacks(activity3.autoRefreshRunnable);
                    activity3.mainHandler.postDelayed(activity3.autoRefreshRunnable, 20000L);
                    activity3.loadViewerUrl();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                final boolean screenSaverActive = ViewerActivity.activationCompleted;
                // Forces creation of the lazy JavaScript bridge.
                return new HeartbeatState((ViewerJsBridge)this.activity.lazyJavascriptBridge.getValue());
            }
            case 5: {
                final ViewerActivity activity4 = this.activity;
                final RemoteLogger logger = activity4.getLogger();
                final PlayerPreferences playerPreferences = activity4.getPlayerPreferences();
                // The skip-rollout flag is read from preferences and defaults to false.
                new UpdateChecker(activity4, logger, playerPreferences.preferences.getBoolean(playerPreferences.keyStageSkipRolloutPercentage, false), false);
                return Unit.INSTANCE;
            }
            case 6: {
                final ViewerActivity activity5 = this.activity;
                // Constructed for its side effects; the instance is not kept.
                new UpdateChecker(activity5, activity5.getLogger(), true, true);
                return Unit.INSTANCE;
            }
            default:
                throw new AssertionError(this.index);
        }
    }
}
