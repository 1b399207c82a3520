/*
 * Screenshots only the activity's content view by asking PixelCopy to copy that view's rectangle
 * of the window into a fresh bitmap. The copy completes asynchronously on the main looper in
 * PixelCopyListener, which reads the bitmap back from this object's field and chooses between
 * upload and failure.
 */
package app.update;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import app.core.RemoteLogger;

import com.mellelio.androidplayer.ViewerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ViewScreenshot extends ScreenshotTaker {
    public Bitmap bitmap;

    @Override
    public final void capture(ActionCallback callback) {
        ViewerActivity activity = host;
        View view = activity.contentView;
        // A missing or zero-sized view reports FALSE at once, without creating a bitmap.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            Reflection.getOrCreateKotlinClass(ViewScreenshot.class).getSimpleName();
            callback.invoke(Boolean.FALSE);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        this.bitmap = bitmap;
        if (bitmap == null) {
            Reflection.getOrCreateKotlinClass(ViewScreenshot.class).getSimpleName();
            callback.invoke(Boolean.FALSE);
        } else {
            Window window = activity.getWindow();
            Intrinsics.checkNotNull(window);
            // Copy only the view's area, located in window coordinates
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // For a 1080x1872 view placed at (0, 48) in the window, the source rect is (0, 48,
            // 1080, 1920).
            PixelCopy.request(window, new Rect(location[0], location[1], view.getWidth() + location[0], view.getHeight() + location[1]), bitmap, new PixelCopyListener(this, callback), new Handler(Looper.getMainLooper()));
        }
    }

    public ViewScreenshot(ViewerActivity activity, ApkInstallFileDownloader uploader, RemoteLogger logger) {
        super(activity, uploader, logger);
        // logger repeats remoteLogger so that PixelCopyListener can log copy failures.
        this.logger = logger;
    }

    public final RemoteLogger logger;
}
