/*
 * Takes a screenshot by drawing the whole window's root view into a new ARGB_8888 bitmap of the
 * root's current size, then passing it straight to the inherited upload within the same call.
 */
package app.update;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.core.RemoteLogger;

import com.mellelio.androidplayer.ViewerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RootViewScreenshot extends ScreenshotTaker {

    @Override
    public final void capture(ActionCallback callback) {
        View decorView = host.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(root.width,\u2026 Bitmap.Config.ARGB_8888)");
        // Drawing renders the view tree onto the bitmap's canvas, so, unlike PixelCopy, no window
        // surface is read.
        rootView.draw(new Canvas(bitmap));
        upload(bitmap, callback);
    }

    public RootViewScreenshot(ViewerActivity activity, ApkInstallFileDownloader uploader, RemoteLogger logger) {
        super(activity, uploader, logger);
    }
}
