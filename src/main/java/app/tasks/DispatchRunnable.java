/*
 * Runs one deferred action on a stored target and argument, chosen by caseId. The actions are:
 * refetching a content JSON from Cloud Storage and applying its display settings, evaluating a
 * script through the JS bridge, and clearing and reloading a web view. They also include handing
 * provisioning data from the viewer to the bulk activation screen, closing that screen once
 * activation is done, and invoking a callback with an ActivityHolder. The constructors only store
 * values, and run() casts target and argument to the types each case expects, so a mismatched
 * pairing throws ClassCastException when run.
 */
package app.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import app.core.ActivityHolder;
import app.core.ViewerJsBridge;
import app.messaging.ContentJsonHandler;
import app.provisioning.ProvisioningData;
import app.provisioning.WebPlayerActivity;

import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.activation.BulkActivationActivity;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    public final int caseId;
    /**
     * Its type depends on the case: a String path, script or URL for cases 3, 7, 8 and 10,
     * ProvisioningData for 9, a kind String for 11 and an ActivityHolder for 12.
     */
    public final Object argument;
    public final Object target;

    /**
     * Argument order is target, caseId, argument; a caseId without a case does nothing.
     */
    public DispatchRunnable(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 3:
                ContentJsonHandler contentJsonHandler = (ContentJsonHandler) this.target;
                String objectPath = (String) this.argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentJsonHandler, "this$0");
                try {
                    JSONObject downloadContentJson = contentJsonHandler.downloadContentJson("https://storage.googleapis.com/" + kotlin.text.StringsKt.removePrefix(objectPath, "/"));
                    if (downloadContentJson != null) {
                        contentJsonHandler.applyDisplaySettings(downloadContentJson);
                        // lastFetchTime advances only after a successful download and apply; a
                        // null result leaves it unchanged and only logs.
                        contentJsonHandler.lastFetchTime = System.currentTimeMillis();
                    } else {
                        Log.e("ContentJsonChangeHandler", "Failed to download content.json");
                    }
                } catch (Exception e) {
                    // Any exception is reported, not rethrown, with its stack trace cut to 2000
                    // characters.
                    contentJsonHandler.analytics.logError("RV_MSG_CONTENT_JSON_ERROR", "ContentJsonChangeHandler - Error processing content.json update", kotlin.text.StringsKt.take(kotlin.ExceptionsKt.stackTraceToString(e), 2000));
                }
                return;
            case 7:
                ViewerJsBridge viewerJsBridge = (ViewerJsBridge) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerJsBridge, "this$0");
                String text = (String) this.argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "$text");
                viewerJsBridge.evaluateScript(text);
                return;
            case 8:
                ViewerActivity viewerActivity = (ViewerActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerActivity, "this$0");
                String url = (String) this.argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "$url");
                // Each null check reads the field separately, and a null webView skips that step
                // silently instead of throwing.
                WebView webView = viewerActivity.webView;
                if (webView != null) {
                    webView.clearHistory();
                }
                WebView webView2 = viewerActivity.webView;
                if (webView2 != null) {
                    webView2.loadUrl(url);
                    return;
                }
                return;
            case 9:
                ViewerActivity viewer = (ViewerActivity) this.target;
                ProvisioningData provisioningData = (ProvisioningData) this.argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provisioningData, "$data");
                // When the activity is no longer alive, only the USB permission manager and the
                // USB activation flag are reset; no dialog or activity is touched.
                if (!viewer.isAlive()) {
                    viewer.usbPermissionManager = null;
                    viewer.usbActivationActive = false;
                    return;
                }
                // The progress dialog is dismissed and its field cleared before the activation
                // screen starts, so no dialog is left open behind it.
                Dialog dialog = viewer.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                viewer.progressDialog = null;
                Intent activationIntent = new Intent(viewer, BulkActivationActivity.class);
                activationIntent.putExtra("ProvisioningData", provisioningData);
                // Case 11 reads this flag to set RESULT_OK and finish, instead of closing the
                // whole affinity and broadcasting.
                activationIntent.putExtra("launched_from_viewer", true);
                // The viewer reloads on its return, so it shows the display the stick activated.
                viewer.hasPendingReload = true;
                viewer.startActivity(activationIntent);
                // Resetting here as well as on the not-alive path means both exits of this case
                // leave the USB activation state cleared.
                viewer.usbPermissionManager = null;
                viewer.usbActivationActive = false;
                return;
            case 10:
                WebPlayerActivity webPlayerActivity = (WebPlayerActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webPlayerActivity, "this$0");
                String pageUrl = (String) this.argument;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pageUrl, "$url");
                WebView webView3 = webPlayerActivity.webView;
                // Unlike case 8, a null webView here throws.
                if (webView3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
                    // Never runs, since the call above always throws; the same holds in the else
                    // branch below.
                    throw null;
                }
                webView3.clearHistory();
                WebView webView4 = webPlayerActivity.webView;
                if (webView4 != null) {
                    webView4.loadUrl(pageUrl);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            case 11:
                BulkActivationActivity bulkActivationActivity = (BulkActivationActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bulkActivationActivity, "this$0");
                // The kind and activationCompleted are set before either exit path, so ViewerActivity
                // sees them whichever way this activity ends.
                ViewerActivity.activationKind = (String) this.argument;
                ViewerActivity.activationCompleted = true;
                // Started from the viewer it reports RESULT_OK and finishes; otherwise it
                // closes its whole affinity and broadcasts completion.
                if (bulkActivationActivity.getIntent().getBooleanExtra("launched_from_viewer", false)) {
                    bulkActivationActivity.setResult(Activity.RESULT_OK);
                    bulkActivationActivity.finish();
                    return;
                }
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so completion on this path is announced by broadcast rather
                // than by a result.
                bulkActivationActivity.finishAffinity();
                Intent intent = new Intent("com.mellelio.androidplayer.action.ACTIVATION_COMPLETED");
                // setPackage limits delivery to this app.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setPackage(bulkActivationActivity.getPackageName());
                // Sent through the application context because the activity itself has just been
                // told to finish.
                bulkActivationActivity.getApplicationContext().sendBroadcast(intent);
                return;
            case 12:
                ((kotlin.jvm.functions.Function1) this.target).invoke((ActivityHolder) this.argument);
                return;
        }
    }

    /**
     * Fixes caseId to 12; the callback must also be a kotlin Lambda, or the cast throws
     * ClassCastException during construction.
     */
    public DispatchRunnable(kotlin.jvm.functions.Function1 callback, ActivityHolder argument) {
        this.caseId = 12;
        this.target = (kotlin.jvm.internal.Lambda) callback;
        this.argument = argument;
    }
}
