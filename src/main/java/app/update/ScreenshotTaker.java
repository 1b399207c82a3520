/*
 * Shares the upload step of a screenshot: a subclass overrides capture to produce a bitmap and
 * then calls upload, which compresses it to JPEG in memory and hands the bytes and the caller's
 * callback to the uploader.
 */
package app.update;

import android.graphics.Bitmap;

import app.core.RemoteLogger;
import app.storage.StorageUtils;

import com.mellelio.androidplayer.ViewerActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base of the screenshot takers (ViewScreenshot, RootViewScreenshot): the subclass captures,
 * upload sends the JPEG.
 */
public abstract class ScreenshotTaker {
    public ViewerActivity host;

    public ApkInstallFileDownloader uploader;

    /**
     * Screenshot construction: host is the activity, uploader sends the JPEG, remoteLogger reports
     * failures.
     */
    public ScreenshotTaker(ViewerActivity activity, ApkInstallFileDownloader uploader, RemoteLogger logger) {
        this.host = activity;
        this.uploader = uploader;
        this.remoteLogger = logger;
    }

    /**
     * Subclasses must override this; the base version throws AbstractMethodError.
     */
    public void capture(ActionCallback callback) {
        throw new AbstractMethodError();
    }

    public RemoteLogger remoteLogger;

    /**
     * Only an exception thrown here, from compression or from starting the upload, makes this
     * method invoke the callback with FALSE; otherwise the callback is passed to uploadScreenshot
     * unchanged.
     */
    public void upload(Bitmap bitmap, ActionCallback callback) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            // Quality 10 keeps the uploaded bytes small at the cost of heavy compression
            // artifacts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, ostream);
            byte[] bytes = ostream.toByteArray();
            Intrinsics.checkNotNullExpressionValue(bytes, "ostream.toByteArray()");
            uploader.uploadScreenshot(bytes, callback);
        } catch (Exception error) {
            JSONObject debugInfo = StorageUtils.errorToJson(error);
            String debugInfoStr = debugInfo.toString();
            Intrinsics.checkNotNullExpressionValue(debugInfoStr, "debugInfo.toString()");
            this.remoteLogger.logError("E999999999", "Screenshot upload attempt failed", debugInfoStr);
            error.printStackTrace();
            callback.invoke(Boolean.FALSE);
        }
    }
}
