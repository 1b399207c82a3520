/*
 * Completes a ViewScreenshot capture once PixelCopy finishes: a missing bitmap or a non-success
 * status is logged and reported to the callback as FALSE, otherwise the copied pixels and the
 * callback go to the owner's upload.
 */
package app.update;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.core.RemoteLogger;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final ViewScreenshot owner;
    public final ActionCallback callback;

    public PixelCopyListener(ViewScreenshot owner, ActionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        ViewScreenshot owner = this.owner;
        ActionCallback callback = this.callback;
        // The bitmap is read from the owner at completion time, so it is whichever bitmap
        // ViewScreenshot.capture stored most recently.
        Bitmap bitmap = owner.bitmap;
        RemoteLogger logger = owner.logger;
        if (bitmap == null) {
            logger.logError("E999999999", "Screenshot copy failed", "null bitmap");
            System.err.println("Can't upload if bitmap is null");
            callback.invoke(Boolean.FALSE);
            return;
        }
        // Any status other than PixelCopy.SUCCESS is logged and reported as failure without
        // uploading.
        if (copyResult != PixelCopy.SUCCESS) {
            logger.logError("E999999999", "Screenshot copy failed", String.valueOf(copyResult));
            System.err.println("Screenshot copy failed with status " + copyResult);
            callback.invoke(Boolean.FALSE);
            return;
        }
        owner.upload(bitmap, callback);
    }
}
