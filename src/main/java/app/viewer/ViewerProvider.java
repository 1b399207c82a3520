/*
 * Lazily builds objects and runs actions for the viewer activity, choosing the branch by the index
 * fixed at construction. Branches 0, 2 and 4 build an event receiver, a JavaScript bridge and a
 * heartbeat state from fields the activity must already hold. Branch 3 replaces the activity's
 * WebView and, if the activity is resumed, restarts the heartbeat, the auto-refresh timer and the
 * page load. Branches 5 and 6 construct update checkers with different flags.
 */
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
    /**
     * Read only by the switch in invoke; it cannot change after construction.
     */
    public final int index;
    public final ViewerActivity activity;

    public ViewerProvider(final ViewerActivity activity, final int index) {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                final ViewerActivity activity = this.activity;
                final EventBus eventBus = activity.eventBus;
                // eventBus must be set on the activity before this runs, otherwise this throws.
                if (eventBus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                    throw null;
                }
                return new PlayerEventReceiver(eventBus, activity.getLogger());
            }
            // Both activity fields must be set; eventBus is checked first, so when both are
            // missing the exception names eventBus.
            case 2: {
                final ViewerActivity activity = this.activity;
                final EventBus eventBus = activity.eventBus;
                if (eventBus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                    throw null;
                }
                final CecControlFactory displayControlProvider = activity.displayControlProvider;
                if (displayControlProvider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("displayControlProvider");
                    throw null;
                }
                return new ViewerJsBridge(activity, eventBus, displayControlProvider, activity.getLogger(), activity.getPlayerPreferences());
            }
            case 3: {
                // Tears down the current WebView and builds a fresh one in its place
                final ViewerActivity activity = this.activity;
                // A finishing or destroyed activity gets no rebuild, and the alarm, handler and
                // timers below stay untouched.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    activity.getLocalClassName();
                    return Unit.INSTANCE;
                }
                activity.getLocalClassName();
                final Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                final Context appContext = applicationContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
                // The relaunch alarm is cancelled and the heartbeat started flag cleared before
                // the old view is torn down. The heartbeat is started again only in the resumed
                // branch at the end.
                WatchdogAlarms.cancelRelaunchAlarm(appContext);
                WatchdogHeartbeat.isStarted = false;
                // On API 28 and newer, every pending message on the shared AppState handler is
                // dropped and the shared WebView reference cleared. AppState.handler must already
                // be set there, or this throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler handler;
                    if ((handler = AppState.handler) == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("handler");
                        throw null;
                    }
                    handler.removeCallbacksAndMessages(null);
                    AppState.webView = null;
                }
                // Clearing resumed and removing the pending auto-refresh keeps that refresh from
                // running while the old view is destroyed.
                activity.resumed = false;
                activity.mainHandler.removeCallbacks(activity.autoRefreshRunnable);
                final WebView webView = activity.webView;
                if (webView != null) {
                    // The view stops loading, loses its AndroidPlayer interface, is detached from
                    // its parent and only then destroyed. Any exception here is caught so the
                    // rebuild still goes on.
                    try {
                        webView.stopLoading();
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
                            viewGroup.removeView(webView);
                        }
                        webView.destroy();
                    }
                    catch (Exception ex) {
                        activity.getLocalClassName();
                    }
                }
                // The field is cleared before createWebView, so if creation throws, the activity
                // does not keep the destroyed view.
                activity.webView = null;
                final WebView newWebView = activity.createWebView();
                activity.webView = newWebView;
                // RESUMED is the highest lifecycle state, so this holds only while the activity is
                // resumed. Removing the callback before posting leaves at most one auto-refresh
                // pending, due 20000 ms (20 s) later.
                if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    activity.resumed = true;
                    WatchdogHeartbeat.startHeartbeat(activity);
                    activity.mainHandler.removeCallbacks(activity.autoRefreshRunnable);
                    activity.mainHandler.postDelayed(activity.autoRefreshRunnable, 20000L);
                    activity.loadViewerUrl();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                // getValue on the lazy bridge builds it on first access and returns the same
                // instance after that.
                return new HeartbeatState((ViewerJsBridge)this.activity.lazyJavascriptBridge.getValue());
            }
            case 5: {
                final ViewerActivity activity = this.activity;
                final RemoteLogger logger = activity.getLogger();
                final PlayerPreferences playerPreferences = activity.getPlayerPreferences();
                // The third argument comes from the stored skip-rollout flag, false when unset.
                // The checker is constructed and not kept.
                new UpdateChecker(activity, logger, playerPreferences.preferences.getBoolean(playerPreferences.keyStageSkipRolloutPercentage, false), false);
                return Unit.INSTANCE;
            }
            case 6: {
                final ViewerActivity activity = this.activity;
                // Unlike branch 5, both flags are passed as true whatever the preferences hold.
                new UpdateChecker(activity, activity.getLogger(), true, true);
                return Unit.INSTANCE;
            }
            default:
                throw new AssertionError(this.index);
        }
    }
}
