/*
 * Decides when constructed whether to look for an APK update. Automatic checks are limited by a
 * daily budget kept in the activity's preferences, and when the device is online an
 * UpdateCheckTask runs on a background thread. setApkRolloutConfiguration turns a configuration
 * JSON into a RolloutConfiguration. If that says to update, showUpdateModal reveals the page's
 * update modal through the activity's JavaScript bridge and installs a ViewerTask as the bridge's
 * updater. Errors in each step are caught and reported through reportError or the RemoteLogger,
 * not rethrown, apart from failures inside the constructor's own error handling.
 */
package player.update;

import com.mellelio.androidplayer.R;
import com.mellelio.androidplayer.ViewerActivity;

import app.core.RemoteLogger;
import app.core.ViewerJsBridge;

import kotlin.ExceptionsKt;

import app.network.ConnectivityUtils;

import kotlin.jvm.internal.Intrinsics;

import app.storage.StorageUtils;

import tasks.UpdateCheckTask;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.time.LocalDate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Checks for APK updates for the ViewerActivity, reporting to the RemoteLogger.
 */
public final class UpdateChecker {
    /**
     * Passed to RolloutConfiguration.shouldUpdate; when true, the random rollout draw is skipped.
     */
    public boolean ignoreRolloutPct;
    public final ViewerActivity viewerActivity;
    public final RemoteLogger remoteLogger;

    /**
     * Update-check constructor.
     */
    public UpdateChecker(ViewerActivity viewerActivity, RemoteLogger remoteLogger, boolean ignoreRolloutPct, boolean bypassDailyLimit) {
        try {
            this.viewerActivity = viewerActivity;
            this.remoteLogger = remoteLogger;
            this.ignoreRolloutPct = ignoreRolloutPct;
            try {
                JSONObject checkInfo = new JSONObject();
                checkInfo.put("mode", "apk-manual");
                checkInfo.put("versionCode", 1191);
                checkInfo.put("ignoreRolloutPct", ignoreRolloutPct);
                checkInfo.put("bypassDailyLimit", bypassDailyLimit);
                checkInfo.put("updateMode", "apk-manual");
                checkInfo.toString();
                // bypassDailyLimit skips the daily budget entirely, so such a check neither uses
                // up the counter nor can be refused by it.
                boolean shouldCheck = bypassDailyLimit;
                if (!bypassDailyLimit) {
                    shouldCheck = shouldCheckForUpdate();
                }
                if (shouldCheck) {
                    // Offline, the check is reported and dropped; there is no retry here.
                    if (ConnectivityUtils.isOnline(viewerActivity)) {
                        UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
                        // A new single-thread executor is made for each check; shutdown lets the
                        // submitted task run to completion but accepts no more work, so the thread
                        // ends after it.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(updateCheckTask);
                        executor.shutdown();
                    } else {
                        remoteLogger.logError("E999999999", "Network unavailable", "Update check skipped due to lack of network connectivity.");
                    }
                }
            } catch (Exception e) {
                Log.e("UpdateChecker", "Unhandled exception in UpdateChecker init block: " + e.getMessage(), e);
                JSONObject errorInfo = new JSONObject();
                errorInfo.put("error", e.getMessage());
                errorInfo.put("stackTrace", ExceptionsKt.stackTraceToString(e));
                String debugInfo = errorInfo.toString();
                this.remoteLogger.logError("E999999999", "Unhandled exception in UpdateChecker init", debugInfo);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends the same exception three ways: to logcat, to the RemoteLogger as the JSON built by
     * StorageUtils.errorToJson, and as a stack trace on standard error.
     */
    public final void reportError(String errorCode, String message, Exception exc) {
        String debugInfo = StorageUtils.errorToJson(exc).toString();
        Log.e("UpdateChecker", message + ": " + debugInfo, exc);
        this.remoteLogger.logError(errorCode, message, debugInfo);
        exc.printStackTrace();
    }

    /**
     * Counts calls per calendar day in the activity's private preferences and allows the check
     * while the count stays below 10.
     */
    public final boolean shouldCheckForUpdate() {
        try {
            String today = LocalDate.now().toString();
            SharedPreferences preferences = viewerActivity.getPreferences(Context.MODE_PRIVATE);
            String lastCheckDate = preferences.getString(viewerActivity.getString(R.string.pref_key_apk_update_date), "");
            // A stored date other than today, including the empty default, restarts the count at
            // 1. For example, the first call of a day stores 1 and returns true, the ninth stores
            // 9 and returns true, and the tenth stores 10 and returns false.
            int counter = Intrinsics.areEqual(lastCheckDate, today) ? preferences.getInt(viewerActivity.getString(R.string.pref_key_apk_update_counter), 0) + 1 : 1;
            // The cap keeps the stored value at 10 for later calls on the same day, and those
            // calls keep returning false; the count is written even when the check is refused.
            if (counter > 10) {
                counter = 10;
            }
            StorageUtils.writePreference(preferences, StorageUtils.preferenceKey(preferences, viewerActivity, R.string.pref_key_apk_update_counter), Integer.valueOf(counter));
            StorageUtils.writePreference(preferences, StorageUtils.preferenceKey(preferences, viewerActivity, R.string.pref_key_apk_update_date), today);
            return counter < 10;
        } catch (Exception e) {
            // Any failure with the preferences is reported and treated as no check, so an error
            // never causes an extra check.
            reportError("E999999999", "Error in shouldCheckForUpdate", e);
            return false;
        }
    }

    /**
     * Building a RolloutConfiguration does not throw on bad values, it only marks itself invalid;
     * a JSONException from shouldUpdate is caught below.
     */
    public final void setApkRolloutConfiguration(JSONObject configJson) {
        try {
            RolloutConfiguration rolloutConfiguration = new RolloutConfiguration(configJson, this.remoteLogger);
            String apkUrl = rolloutConfiguration.apkUrl;
            boolean shouldUpdate = rolloutConfiguration.shouldUpdate(this.ignoreRolloutPct);
            JSONObject updateEvent = new JSONObject();
            updateEvent.put("event", "SetApkRolloutConfiguration");
            updateEvent.put("shouldUpdate", shouldUpdate);
            updateEvent.put("updateMode", "apk-manual");
            updateEvent.put("timestamp", System.currentTimeMillis());
            updateEvent.toString();
            if (shouldUpdate) {
                showUpdateModal(apkUrl);
            }
        } catch (Exception e) {
            reportError("E999999999", "Error in setApkRolloutConfiguration", e);
        }
    }

    /**
     * On devices whose manufacturer contains the checked name and whose product or model contains
     * the checked code, matched case-sensitively, the modal is never shown and the skip is logged
     * as important.
     */
    public final void showUpdateModal(String apkUrl) {
        String manufacturer = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
        if (StringsKt.contains(manufacturer, "ViewSonic", false)) {
            String product = Build.PRODUCT;
            Intrinsics.checkNotNullExpressionValue(product, "PRODUCT");
            boolean matches = StringsKt.contains(product, "IFP7552-1C", false);
            if (!matches) {
                String model = Build.MODEL;
                Intrinsics.checkNotNullExpressionValue(model, "MODEL");
                matches = StringsKt.contains(model, "IFP7552-1C", false);
            }
            if (matches) {
                remoteLogger.logImportant("UpdateChecker", "Update modal skipped / hidden. manufacturer='" + manufacturer + "',product='" + product + "',model='" + Build.MODEL + "'");
                return;
            }
        }
        // The kind-0 ViewerTask captures this checker and the URL, so invoking the bridge's
        // updater builds an ApkInstallFileDownloader for this URL.
        ViewerTask viewerTask = new ViewerTask(this, 0, apkUrl);
        ViewerJsBridge viewerJsBridge = (ViewerJsBridge) viewerActivity.lazyJavascriptBridge.getValue();
        viewerJsBridge.updater = viewerTask;
        // The first script covers a page that is still loading by waiting for DOMContentLoaded,
        // and the second covers a page already loaded; in both, the button is focused in a
        // zero-delay timeout after the modal is shown.
        viewerJsBridge.postToMainThread("document.addEventListener(\"DOMContentLoaded\", ()=>{document.querySelector(\"#player-update-modal\").style.display = \"block\";setTimeout(()=>document.querySelector(\"#player-update-modal button\").focus())})");
        viewerJsBridge.postToMainThread("document.querySelector(\"#player-update-modal\").style.display = \"block\";setTimeout(()=>document.querySelector(\"#player-update-modal button\").focus())");
        // Hides the modal again 20000 ms, that is 20 seconds, after this script runs, whatever the
        // user did.
        viewerJsBridge.postToMainThread("setTimeout(()=>document.querySelector(\"#player-update-modal\").style.display = \"none\", 20000)");
    }

    // Rethrows checked exceptions from the constructor without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
