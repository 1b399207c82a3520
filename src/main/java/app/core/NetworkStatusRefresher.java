package app.core;

import android.os.Handler;
import app.network.ConnectivityUtils;
import com.mellelio.androidplayer.ViewerActivity;

/** The page asked for the network state again: once online, a failure page gives way to the viewer. */
public final class NetworkStatusRefresher implements Runnable {
    public final ViewerActivity activity;
    public final Handler handler;

    public NetworkStatusRefresher(ViewerActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // All three must hold: a WebView exists, a failure page is showing, and the device is
        // online. A working page is never reloaded.
        if (activity.webView != null && ViewerWebClient.isNetworkFailurePage(activity.webView)
                && ConnectivityUtils.isOnline(activity)) {
            activity.loadViewerUrl();
        }
    }
}
