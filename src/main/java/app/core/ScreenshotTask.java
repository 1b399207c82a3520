package app.core;

import android.os.Build;
import app.update.ActionCallback;
import app.update.ApkInstallFileDownloader;
import app.update.RootViewScreenshot;
import app.update.ScreenshotTaker;
import app.update.ViewScreenshot;
import com.mellelio.androidplayer.ViewerActivity;

/**
 * The page's screenshot request: captures the viewer, puts it as a JPEG to the page's url and
 * tells the page whether it was saved.
 */
public final class ScreenshotTask implements Runnable {
    public final ViewerJsBridge bridge;
    public final String url;
    public final String clientId;

    public ScreenshotTask(ViewerJsBridge bridge, String url, String clientId) {
        this.bridge = bridge;
        this.url = url;
        this.clientId = clientId;
    }

    @Override
    public void run() {
        // The activity and logger are read when the task runs, not when it is constructed.
        ViewerActivity activity = bridge.getActivity();
        RemoteLogger logger = activity.getLogger();
        // The downloader instance here receives the captured image for the upload to url.
        ApkInstallFileDownloader uploader = new ApkInstallFileDownloader(activity, url, logger, 0);
        // From API 26 (O) the view-based capture is used. Older versions capture the root view.
        ScreenshotTaker taker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new ViewScreenshot(activity, uploader, logger)
                : new RootViewScreenshot(activity, uploader, logger);
        taker.capture(new ActionCallback(bridge, clientId, 0));
    }
}
