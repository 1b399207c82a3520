/*
 * WebView client for the player page. It turns main-frame load, HTTP, SSL and renderer failures
 * into local error pages, remote error logs or a relaunch. hasLoadError is set when a failure page
 * is shown and recomputed from the current URL each time a page finishes. HTTP errors go through a
 * throttling reporter that logs at most one report per status code per ten minutes and counts the
 * rest. A renderer crash is either handed to the callback or clears the watchdog state and may
 * schedule a relaunch.
 */
package app.core;

import android.content.Context;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.watchdog.AppWatchdogService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.cec.TaskRunnable;
import app.error.ErrorReporter;
import app.viewer.ViewerProvider;
import app.watchdog.WatchdogAlarms;
import app.watchdog.WatchdogHeartbeat;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * WebViewClient for Viewer.html. Detects load failures and shows a network failure page.
 */
public final class ViewerWebClient extends WebViewClient {
    /**
     * Held so onPageFinished can restore the crash handler after the web player page loads.
     */
    public final PlayerApplication application;
    public final RemoteLogger logger;
    public static final int NO_ERROR_CODE = 0;
    /**
     * True while a failure page is shown or after showNetworkFailure runs; onPageFinished
     * overwrites it from the loaded URL.
     */
    public boolean hasLoadError;
    /**
     * Posted to the view after a renderer crash. When it is null, onRenderProcessGone takes the
     * watchdog path instead.
     */
    public final Function0 callback;
    /**
     * Keeps the last reported status code, the report time and the suppressed count between HTTP
     * errors.
     */
    public final HttpErrorReporter debugReporter;

    public ViewerWebClient(PlayerApplication application, RemoteLogger logger, ViewerProvider callback, int defaultsMask) {
        super();
        this.application = application;
        this.logger = logger;
        // Kotlin default-argument mask: bit 4 means no callback was passed.
        this.callback = (defaultsMask & 4) != 0 ? null : callback;
        this.debugReporter = new HttpErrorReporter(logger);
    }

    /**
     * Returns true if the WebView is currently showing one of the local network-failure pages.
     */
    public static boolean isNetworkFailurePage(WebView view) {
        String url = view.getUrl();
        // A null URL is treated as empty, which matches none of the three prefixes. Prefix
        // matching lets URLs with queries such as ?errNo= still count.
        if (url == null) url = "";
        return kotlin.text.StringsKt.startsWith(url, "file:///android_asset/network-failure.html", false)
            || kotlin.text.StringsKt.startsWith(url, "file:///android_asset/network-failure-giada.html", false)
            || kotlin.text.StringsKt.startsWith(url, "file:///android_asset/network-failure-ssl.html", false);
    }

    public final void showNetworkFailure(WebView view) {
        this.hasLoadError = true;
        // Already on a failure page, so only the flag changes and the page is not reloaded again.
        if (isNetworkFailurePage(view)) {
            Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
            return;
        }
        // Always loads the generic page with an empty query, even though SSL failures use their
        // own page elsewhere.
        view.loadUrl("file:///android_asset/network-failure.html?");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != null) {
            // A null view leaves the flag as it was.
            this.hasLoadError = isNetworkFailurePage(view);
        }
        // The crash handler is restored only once the web player page itself has finished
        // loading.
        if (url == null || !kotlin.text.StringsKt.contains(url, "Viewer.html?type=webplayer", false)) {
            return;
        }
        this.application.restoreCrashHandler.invoke();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        // Failures in subresources are ignored; only main-frame loads of the web player URL switch
        // to the failure page.
        if (!request.isForMainFrame()) {
            return;
        }
        String urlString = request.getUrl().toString();
        if (!kotlin.text.StringsKt.contains(urlString, "Viewer.html?type=webplayer", false)) {
            return;
        }
        Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
        error.getErrorCode();
        String.valueOf(error.getDescription());
        showNetworkFailure(view);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        try {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(errorResponse, "errorResponse");
            if (!request.isForMainFrame()) {
                return;
            }
            String urlString = request.getUrl().toString();
            PlayerPreferences prefs = this.application.getPlayerPreferences();
            // The staging number defaults to "0" when it is absent or stored as null.
            String stagingNum = prefs.preferences.getString(prefs.keyStagingEnvironmentNumber, "0");
            if (stagingNum == null) stagingNum = "0";
            String viewerHost = ErrorReporter.buildViewerUrl(prefs.getViewerEnvironment(), stagingNum);
            // The request must start with the viewer URL built from the stored environment and
            // staging number, the same inputs the logger case uses; any other host is ignored.
            if (!kotlin.text.StringsKt.startsWith(urlString, viewerHost, false)) {
                return;
            }
            Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
            errorResponse.getStatusCode();
            errorResponse.getReasonPhrase();
            HttpErrorReporter reporter = this.debugReporter;
            // The query string is cut so reports group by path; for example,
            // .../Viewer.html?type=webplayer&x=1 is logged as .../Viewer.html.
            int queryIndex = kotlin.text.StringsKt.indexOf(urlString, '?', 0, false);
            if (queryIndex != -1) {
                urlString = urlString.substring(0, queryIndex);
            }
            int statusCode = errorResponse.getStatusCode();
            String reasonPhrase = errorResponse.getReasonPhrase();
            Map<String, String> responseHeaders = errorResponse.getResponseHeaders();
            // Locked on the reporter so concurrent callbacks read and update its throttle state
            // together.
            synchronized (reporter) {
                long now = reporter.clock.invoke().longValue();
                Integer lastStatusCode = reporter.lastStatusCode;
                // Reports when nothing has been reported yet, when the code differs from the last
                // one, or when 600000 ms (ten minutes) have passed. For example, a 404 at t=0 is
                // reported, another 404 at t=120000 is counted, and a 500 at t=130000 is reported
                // with suppressedSinceLastReport 1 and suppressedStatusCode 404.
                if (lastStatusCode == null || (statusCode != lastStatusCode.intValue() || now - reporter.lastReportMs >= 600000)) {
                    JSONObject debugInfo = new JSONObject();
                    debugInfo.put("url", urlString);
                    debugInfo.put("statusCode", statusCode);
                    debugInfo.put("reasonPhrase", reasonPhrase != null ? reasonPhrase : "");
                    debugInfo.put("headers", HttpErrorReporter.headersToJson(responseHeaders));
                    debugInfo.put("suppressedSinceLastReport", reporter.suppressedCount);
                    if (reporter.suppressedCount > 0) {
                        debugInfo.put("suppressedStatusCode", reporter.lastStatusCode);
                    }
                    debugInfo.put("originalErrorTimestamp", reporter.timestamps.invoke().longValue());
                    String information = debugInfo.toString();
                    Intrinsics.checkNotNullExpressionValue(information, "debugInfo.toString()");
                    reporter.logger.logError("E999999999", "Android viewer HTTP error", information);
                    // Storing the new code and time and resetting the count start a new throttle
                    // window.
                    reporter.lastStatusCode = statusCode;
                    reporter.lastReportMs = now;
                    reporter.suppressedCount = 0;
                } else {
                    reporter.suppressedCount++;
                }
            }
            // The failure page is shown even when the report was suppressed.
            showNetworkFailure(view);
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String url = error != null ? error.getUrl() : null;
        // With no error URL there is nothing to match, so the error goes to the default, which
        // cancels the load, as it does for any page other than the Viewer.
        if (url == null) {
            super.onReceivedSslError(view, handler, error);
            return;
        }
        // Only the web player page gets the SSL failure page; every other URL gets the default
        // handling.
        if (!kotlin.text.StringsKt.contains(url, "Viewer.html?type=webplayer", false)) {
            super.onReceivedSslError(view, handler, error);
            return;
        }
        Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
        error.toString();
        if (handler != null) {
            // Cancelling refuses the certificate, so the failed load never proceeds.
            handler.cancel();
        }
        if (view != null) {
            // The primary SSL error code goes to the local page in the errNo query parameter.
            view.loadUrl("file:///android_asset/network-failure-ssl.html?errNo=" + error.getPrimaryError());
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        try {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(detail, "detail");
            // The crash is logged locally and reported through the remote logger before any
            // recovery step.
            Log.e(Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName(), "WebView renderer process crashed - didCrash: " + detail.didCrash() + ", priority: " + detail.rendererPriorityAtExit());
            JSONObject debugInfo = new JSONObject();
            debugInfo.put("crashed", detail.didCrash());
            debugInfo.put("priority", detail.rendererPriorityAtExit());
            debugInfo.put("originalErrorTimestamp", System.currentTimeMillis());
            String information = debugInfo.toString();
            Intrinsics.checkNotNullExpressionValue(information, "debugInfo.toString()");
            this.logger.logError("E999999999", "Android render process gone", information);
            view.getUrl();
            view.getTitle();
            android.os.Process.myPid();
            Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
            Function0 callback = this.callback;
            if (callback != null) {
                // Posted to the view's thread. Returning true tells WebView the app handled the
                // loss, so the app process is not killed.
                view.post(new TaskRunnable(17, callback));
                return true;
            }
            Context context = view.getContext().getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context.applicationContext");
            // Marks the heartbeat as started, clears any stored heartbeat and cancels a pending
            // relaunch alarm before deciding whether to schedule a new one.
            WatchdogHeartbeat.isStarted = true;
            WatchdogHeartbeat.clearHeartbeat(context);
            Context alarmContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(alarmContext, "context.applicationContext");
            WatchdogAlarms.cancelRelaunchAlarm(alarmContext);
            Context relaunchContext = view.getContext().getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(relaunchContext, "view.context.applicationContext");
            PlayerPreferences preferences = this.application.getPlayerPreferences();
            boolean shouldRelaunch = false;
            // A relaunch needs all four conditions: the task was not removed, the UI is not
            // suppressed, the WatchdogServiceEnabled flag is on, and a non-blank display id exists
            // for the current environment.
            if (!AppWatchdogService.taskRemoved && !AppWatchdogService.uiSuppressed && preferences.isFeatureFlagEnabled("WatchdogServiceEnabled")) {
                String displayId = preferences.getDisplayId(preferences.getViewerEnvironment());
                shouldRelaunch = !kotlin.text.StringsKt.isBlank(displayId);
            }
            if (shouldRelaunch) {
                Context relaunchAppContext = relaunchContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(relaunchAppContext, "context.applicationContext");
                // The relaunch alarm is set 10000 ms (ten seconds) ahead.
                WatchdogAlarms.scheduleRelaunch(relaunchAppContext, 10000L);
            }
            Reflection.getOrCreateKotlinClass(ViewerWebClient.class).getSimpleName();
            // Both paths return true, so this renderer loss never terminates the app.
            return true;
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
