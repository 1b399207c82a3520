/*
 * Carries an integer type and an untyped target, and run() casts the target to the class its case
 * expects and acts on it. The cases release a wake lock, retry a connectivity check until the
 * device is online, close the viewer as cancelled, reset a WebView to the bundled activation
 * loader page, invoke a callback, or finish a controller's activity.
 */
package app.cec;

import android.app.Activity;
import android.os.Handler;
import android.os.PowerManager;
import android.webkit.WebView;

import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.network.NetworkConnectivityActivity;

import app.core.RemoteLogger;
import app.core.ViewerUiController;
import app.network.ConnectivityUtils;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several small tasks, picked by type, on its target.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); a value without a case does nothing.
     */
    public final int type;
    /**
     * Its runtime class must match what the chosen case casts to, or run() throws
     * ClassCastException.
     */
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                {
                    PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) this.target;
                    // A null wake lock fails here with a NullPointerException before release is
                    // attempted.
                    Intrinsics.checkNotNullParameter(wakeLock, "$wakeLock");
                    wakeLock.release();
                    return;
                }
            case 3:
                {
                    NetworkConnectivityActivity activity = (NetworkConnectivityActivity) this.target;
                    // Once online, pending log output is flushed and the activity closes; no
                    // further check is posted, which ends the retry chain.
                    if (ConnectivityUtils.isOnline(activity)) {
                        RemoteLogger logger = activity.logger;
                        // Unset fields raise UninitializedPropertyAccessException naming the field
                        // instead of a plain NullPointerException.
                        if (logger == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("logger");
                            throw null;
                        }
                        logger.flushIfDue();
                        activity.finish();
                    } else {
                        Handler handler = activity.connectivityCheckHandler;
                        if (handler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("connectivityCheckHandler");
                            throw null;
                        }
                        // The activity's own stored runnable is reposted, so the chain loops back
                        // through this case. The doubled delay is written back before posting:
                        // from 5000 the waits go 10000, 20000, 40000, then 60000 for every later
                        // attempt.
                        TaskRunnable checkRunnable = activity.connectivityCheckRunnable;
                        if (checkRunnable == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("connectivityCheckRunnable");
                            throw null;
                        }
                        // Double the delay before the next check, up to one minute
                        handler.postDelayed(checkRunnable, activity.retryDelayMs = Math.min(60000L, activity.retryDelayMs * 2));
                    }
                    return;
                }
            case 15:
                {
                    ViewerActivity activity = (ViewerActivity) this.target;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.getLocalClassName();
                    // RESULT_CANCELED is set before finish so a caller waiting for a result sees
                    // the viewer closed without one.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    return;
                }
            case 16:
                {
                    WebView webView = (WebView) this.target;
                    // History is cleared first so back navigation cannot return to pages shown
                    // before the loader.
                    webView.clearHistory();
                    webView.loadUrl("file:///android_asset/remote-activation-loader.html");
                    return;
                }
            case 17:
                {
                    ((Function0) this.target).invoke();
                    return;
                }
            case 19:
                {
                    ViewerUiController holder = (ViewerUiController) this.target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    holder.activity.finish();
                    return;
                }
        }
    }
}
