package app.tasks;

import B0.u_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.B_2;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.core.ActivityHolder;
import app.core.ViewerJsBridge;
import app.messaging.ContentJsonHandler;
import app.provisioning.BackgroundExecutor;
import app.provisioning.ProvisioningData;
import app.provisioning.WebPlayerActivity;

import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.activation.BulkActivationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * One Runnable for many unrelated jobs: caseId picks the branch, and target and argument are cast
 * to whatever that branch expects, so a mismatched pair fails with ClassCastException only when
 * run.
 */
public final class DispatchRunnable implements Runnable {
    public final int caseId;
    public final Object argument;
    public final Object target;

    /**
     * Argument order is target, caseId, argument; caseId values outside 0..15 all fall to the
     * default branch.
     */
    public DispatchRunnable(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                ((B.b_2) this.target).h((Typeface) this.argument);
                return;
            case 1:
                u_2 workRunnable = (u_2) this.target;
                C0.k_2 resultFuture = (C0.k_2) this.argument;
                // If the state held in workRunnable.b.b is a C0.a_2, the result future is
                // cancelled instead of being completed with workRunnable.e.a().
                if (!(workRunnable.b.b instanceof C0.a_2)) {
                    resultFuture.l(workRunnable.e.a());
                } else {
                    resultFuture.cancel(true);
                }
                return;
            case 2:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                f1.a_2 innerFuture = (f1.a_2) this.argument;
                z2.g_2.e(constraintTrackingWorker, "this$0");
                // Holding constraintTrackingWorker.f keeps the check of g and the completion of h
                // atomic, so h is completed by exactly one path here.
                synchronized (constraintTrackingWorker.f) {
                    if (constraintTrackingWorker.g) {
                        C0.k_2 workerFuture = constraintTrackingWorker.h;
                        z2.g_2.d(workerFuture, "future");
                        String tag = E0.a_2.a;
                        workerFuture.j(new r0.n_2());
                    } else {
                        // When g is not set, h is handed innerFuture and follows its outcome
                        // rather than taking a value now.
                        constraintTrackingWorker.h.l(innerFuture);
                    }
                }
                return;
            case 3:
                ContentJsonHandler contentJsonHandler = (ContentJsonHandler) this.target;
                String objectPath = (String) this.argument;
                z2.g_2.e(contentJsonHandler, "this$0");
                try {
                    JSONObject downloadContentJson = contentJsonHandler.downloadContentJson("https://storage.googleapis.com/" + G2.d.k0(objectPath, "/"));
                    if (downloadContentJson != null) {
                        contentJsonHandler.applyDisplaySettings(downloadContentJson);
                        // lastFetchTime moves only after the settings are applied, so a null
                        // download or an exception leaves it at its old value.
                        contentJsonHandler.lastFetchTime = System.currentTimeMillis();
                    } else {
                        Log.e("ContentJsonChangeHandler", "Failed to download content.json");
                    }
                } catch (Exception e) {
                    // Any exception is reported, not rethrown; the text from Y2.l_2.S(e) is passed
                    // through G2.d.p0 with 2000 before sending.
                    contentJsonHandler.analytics.reportError("RV_MSG_CONTENT_JSON_ERROR", "ContentJsonChangeHandler - Error processing content.json update", G2.d.p0(2000, Y2.l_2.S(e)));
                }
                return;
            case 4:
                g.h activityHost = (g.h) this.target;
                B_2 component = (B_2) this.argument;
                int ignored = androidx.activity.o_2.t;
                androidx.activity.h registration = new androidx.activity.h(component, activityHost);
                activityHost.a.a(registration);
                return;
            case 5:
                ((ProfileInstallerInitializer) this.target).getClass();
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 the handler comes from c0.i.a on the main looper, otherwise it is a
                // plain main-looper Handler.
                Handler handler = sdkInt >= 28 ? c0.i.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the delay is 0..999 ms plus 5000, i.e. 5000..5999
                // ms after posting.
                int randomDelay = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new c0.f_2((Context) this.argument, 0), randomDelay + 5000);
                return;
            case 6:
                Runnable runnable = (Runnable) this.argument;
                B0.o_2 serialExecutor = (B0.o_2) this.target;
                serialExecutor.getClass();
                // serialExecutor.a() runs in finally, so it is called even when the task throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    serialExecutor.a();
                }
            case 7:
                ViewerJsBridge viewerJsBridge = (ViewerJsBridge) this.target;
                z2.g_2.e(viewerJsBridge, "this$0");
                String text = (String) this.argument;
                z2.g_2.e(text, "$text");
                viewerJsBridge.evaluateScript(text);
                return;
            case 8:
                boolean activeBefore = ViewerActivity.screenSaverActive;
                ViewerActivity viewerActivity = (ViewerActivity) this.target;
                z2.g_2.e(viewerActivity, "this$0");
                String url = (String) this.argument;
                z2.g_2.e(url, "$url");
                WebView webView = viewerActivity.webView;
                // Both webView reads are null-checked, so a missing view makes this a silent
                // no-op.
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
                ViewerActivity viewerActivity2 = (ViewerActivity) this.target;
                ProvisioningData provisioningData = (ProvisioningData) this.argument;
                z2.g_2.e(provisioningData, "$data");
                boolean activeFlag = ViewerActivity.screenSaverActive;
                // When the activity is no longer alive, only the monitor and active state are
                // reset; no dialog or activity is touched.
                if (!viewerActivity2.isAlive()) {
                    viewerActivity2.playbackMonitor = null;
                    viewerActivity2.isActive = false;
                    return;
                }
                g.f_2 dialog = viewerActivity2.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                viewerActivity2.progressDialog = null;
                ExecutorService backgroundExecutor = BackgroundExecutor.executor;
                Intent activationIntent = new Intent(viewerActivity2, BulkActivationActivity.class);
                // launched_from_viewer lets BulkActivationActivity return a result and finish
                // instead of clearing the task stack.
                activationIntent.putExtra("ProvisioningData", provisioningData);
                activationIntent.putExtra("launched_from_viewer", true);
                viewerActivity2.startActivity(activationIntent);
                viewerActivity2.playbackMonitor = null;
                viewerActivity2.isActive = false;
                return;
            case 10:
                WebPlayerActivity webPlayerActivity = (WebPlayerActivity) this.target;
                z2.g_2.e(webPlayerActivity, "this$0");
                String pageUrl = (String) this.argument;
                z2.g_2.e(pageUrl, "$url");
                WebView webView3 = webPlayerActivity.webView;
                // Unlike case 8, a null webView here ends with z2.g_2.h("webView") followed by a
                // throw.
                if (webView3 == null) {
                    z2.g_2.h("webView");
                    throw null;
                }
                webView3.clearHistory();
                WebView webView4 = webPlayerActivity.webView;
                if (webView4 != null) {
                    webView4.loadUrl(pageUrl);
                    return;
                } else {
                    z2.g_2.h("webView");
                    throw null;
                }
            case 11:
                int flagsNone = BulkActivationActivity.FLAGS_NONE;
                BulkActivationActivity bulkActivationActivity = (BulkActivationActivity) this.target;
                z2.g_2.e(bulkActivationActivity, "this$0");
                // The URL and screenSaverActive are set before either exit path, so ViewerActivity
                // sees them whichever way this activity ends.
                ViewerActivity.lastLaunchUrl = (String) this.argument;
                ViewerActivity.screenSaverActive = true;
                // Started from the viewer it reports RESULT_OK (-1) and finishes; otherwise it
                // closes its whole affinity and broadcasts completion.
                if (bulkActivationActivity.getIntent().getBooleanExtra("launched_from_viewer", false)) {
                    bulkActivationActivity.setResult(-1);
                    bulkActivationActivity.finish();
                    return;
                }
                bulkActivationActivity.finishAffinity();
                Intent intent = new Intent("com.mellelio.androidplayer.action.ACTIVATION_COMPLETED");
                // Flag 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES; setPackage limits delivery to
                // this app.
                intent.addFlags(32);
                intent.setPackage(bulkActivationActivity.getPackageName());
                bulkActivationActivity.getApplicationContext().sendBroadcast(intent);
                return;
            case 12:
                ((y2.l_2) ((z2.h) this.target)).f((ActivityHolder) this.argument);
                return;
            case 13:
                s0.f_2 processor = (s0.f_2) this.target;
                A0.j_2 workId = (A0.j_2) this.argument;
                // Iteration over processor.j happens under lock processor.k, so every listener in
                // the list is called with workId and false while the lock is held.
                synchronized (processor.k) {
                    Iterator iterator = ((ArrayList) processor.j).iterator();
                    while (iterator.hasNext()) {
                        ((s0.c_2) iterator.next()).e(workId, false);
                    }
                }
                return;
            case 14:
                s0.r_2 workerWrapper = (s0.r_2) this.target;
                C0.i pendingFuture = (C0.k_2) this.argument;
                // Only a C0.a_2 state cancels the pending future; any other state leaves it
                // untouched.
                if (workerWrapper.q.b instanceof C0.a_2) {
                    pendingFuture.cancel(true);
                    return;
                }
                return;
            case 15:
                t0.d launcher = (t0.d) this.target;
                z2.g_2.e(launcher, "this$0");
                s0.l_2 token = (s0.l_2) this.argument;
                z2.g_2.e(token, "$token");
                // Passes the token with 3 to launcher.b.f.
                launcher.b.f(token, 3);
                return;
            default:
                Iterable listeners = (List) this.target;
                z2.g_2.e(listeners, "$listenersList");
                y0.e_2 tracker = (y0.e_2) this.argument;
                z2.g_2.e(tracker, "this$0");
                Iterator listenerIterator = listeners.iterator();
                // Each listener receives the same tracker.e value, in list order.
                while (listenerIterator.hasNext()) {
                    ((x0.b_2) listenerIterator.next()).a(tracker.e);
                }
                return;
        }
    }

    /**
     * Shortcut constructor fixed to case 12.
     */
    public DispatchRunnable(y2.l_2 callback, ActivityHolder argument) {
        this.caseId = 12;
        this.target = (z2.h) callback;
        this.argument = argument;
    }
}
