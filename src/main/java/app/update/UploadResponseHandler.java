/*
 * Turns the result of the screenshot HTTP upload into the caller's callback: success reports TRUE
 * whatever the response body holds, and failure logs the error together with the uploader's URL
 * and the status code, then reports FALSE.
 */
package app.update;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.storage.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class UploadResponseHandler extends AsyncHttpResponseHandler {
    public final ActionCallback callback;
    public final ApkInstallFileDownloader uploader;

    public UploadResponseHandler(ActionCallback callback, ApkInstallFileDownloader uploader) {
        this.callback = callback;
        this.uploader = uploader;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        System.out.println("Screenshot upload complete with status " + statusCode);
        this.callback.invoke(Boolean.TRUE);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        // A null error throws here, before anything is logged or the callback runs.
        Intrinsics.checkNotNullParameter(error, "error");
        JSONObject debugInfo = StorageUtils.errorToJson(error);
        try {
            debugInfo.put("url", this.uploader.apkInstallFileUrl);
            debugInfo.put("status", statusCode);
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so in that case the error is not
            // logged and the callback is not invoked.
            throw new RuntimeException(e);
        }
        this.uploader.reporter.logError("E999999999", "Screenshot upload error", debugInfo.toString());
        error.printStackTrace();
        this.callback.invoke(Boolean.FALSE);
    }
}
