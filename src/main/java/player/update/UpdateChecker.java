package player.update;

import com.mellelio.androidplayer.R;
import com.mellelio.androidplayer.ViewerActivity;

import app.core.DisplayIdValidation;
import app.core.RemoteLogger;
import app.core.ViewerJsBridge;

import kotlin.ExceptionsKt;

import app.network.ConnectivityUtils;

import kotlin.jvm.internal.Intrinsics;

import app.storage.StorageUtils;

import tasks.UpdateCheckTask;

import kotlin.text.StringsKt;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.time.LocalDate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks for APK updates for the ViewerActivity, reporting to the RemoteLogger.
 */
public final class UpdateChecker {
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
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("mode", "apk-manual");
                jSONObject.put("versionCode", 1191);
                jSONObject.put("ignoreRolloutPct", ignoreRolloutPct);
                jSONObject.put("bypassDailyLimit", bypassDailyLimit);
                jSONObject.put("updateMode", "apk-manual");
                jSONObject.toString();
                boolean zShouldCheckForUpdate = bypassDailyLimit;
                // bypassDailyLimit skips the counter, so a forced check neither consumes nor
                // records an attempt.
                if (!bypassDailyLimit) {
                    zShouldCheckForUpdate = shouldCheckForUpdate();
                }
                if (zShouldCheckForUpdate) {
                    if (ConnectivityUtils.isOnline(viewerActivity)) {
                        UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
                        // A fresh single-thread executor per check; shutdown lets the submitted
                        // task finish and then releases the thread.
                        ExecutorService executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor();
                        executorServiceNewSingleThreadExecutor.submit(updateCheckTask);
                        executorServiceNewSingleThreadExecutor.shutdown();
                    } else {
                        remoteLogger.logError("E999999999", "Network unavailable", "Update check skipped due to lack of network connectivity.");
                    }
                }
            } catch (Exception e2) {
                Log.e("UpdateChecker", "Unhandled exception in UpdateChecker init block: " + e2.getMessage(), e2);
                RemoteLogger remoteLogger2 = this.remoteLogger;
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("error", e2.getMessage());
                jSONObject2.put("stackTrace", ExceptionsKt.stackTraceToString(e2));
                String string = jSONObject2.toString();
                Intrinsics.checkNotNullExpressionValue(string, "JSONObject().apply {\n   \u2026             }.toString()");
                remoteLogger2.logError("E999999999", "Unhandled exception in UpdateChecker init", string);
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable from setup, including JSON errors raised inside the catch
            // above, unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final void reportError(String str, String str2, Exception exc) {
        Pattern pattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
        String string = StorageUtils.errorToJson(exc).toString();
        Intrinsics.checkNotNullExpressionValue(string, "Utils.getDebugInfoJsonObjectFor(error).toString()");
        Log.e("UpdateChecker", str2 + ": " + string, exc);
        this.remoteLogger.logError(str, str2, string);
        exc.printStackTrace();
    }

    public final boolean shouldCheckForUpdate() {
        ViewerActivity viewerActivity = this.viewerActivity;
        try {
            String string = LocalDate.now().toString();
            Intrinsics.checkNotNullExpressionValue(string, "now().toString()");
            SharedPreferences preferences = viewerActivity.getPreferences(0);
            String string2 = preferences.getString(viewerActivity.getString(R.string.pref_key_apk_update_date), "");
            // The counter restarts at 1 on a new date, otherwise it goes up by one.
            int i = Intrinsics.areEqual(string2, string) ? preferences.getInt(viewerActivity.getString(R.string.pref_key_apk_update_counter), 0) + 1 : 1;
            // Capped at 10 so the stored value cannot grow without bound.
            if (i > 10) {
                i = 10;
            }
            Pattern pattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
            StorageUtils.writePreference(preferences, StorageUtils.preferenceKey(preferences, viewerActivity, R.string.pref_key_apk_update_counter), Integer.valueOf(i));
            StorageUtils.writePreference(preferences, StorageUtils.preferenceKey(preferences, viewerActivity, R.string.pref_key_apk_update_date), string);
            // Allows nine checks per day: calls 1 to 9 return true, from the 10th on false until
            // the date changes.
            return i < 10;
        } catch (Exception e2) {
            reportError("E999999999", "Error in shouldCheckForUpdate", e2);
            return false;
        }
    }

    public final void setApkRolloutConfiguration(JSONObject jSONObject) {
        try {
            RolloutConfiguration rolloutConfiguration = new RolloutConfiguration(jSONObject, this.remoteLogger);
            String str = rolloutConfiguration.apkUrl;
            boolean zShouldUpdate = rolloutConfiguration.shouldUpdate(this.ignoreRolloutPct);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("event", "SetApkRolloutConfiguration");
            jSONObject2.put("shouldUpdate", zShouldUpdate);
            jSONObject2.put("updateMode", "apk-manual");
            jSONObject2.put("timestamp", System.currentTimeMillis());
            jSONObject2.toString();
            if (zShouldUpdate) {
                showUpdateModal(str);
            }
        } catch (Exception e2) {
            reportError("E999999999", "Error in setApkRolloutConfiguration", e2);
        }
    }

    public final void showUpdateModal(String str) {
        ViewerActivity viewerActivity = this.viewerActivity;
        RemoteLogger remoteLogger = this.remoteLogger;
        String str2 = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(str2, "MANUFACTURER");
        // On ViewSonic devices whose product or model contains IFP7552-1C, the modal is never
        // shown; the skip is only logged.
        if (StringsKt.contains(str2, "ViewSonic", false)) {
            String str3 = Build.PRODUCT;
            Intrinsics.checkNotNullExpressionValue(str3, "PRODUCT");
            boolean matches = StringsKt.contains(str3, "IFP7552-1C", false);
            if (!matches) {
                String str4 = Build.MODEL;
                Intrinsics.checkNotNullExpressionValue(str4, "MODEL");
                matches = StringsKt.contains(str4, "IFP7552-1C", false);
            }
            if (matches) {
                remoteLogger.logImportant("UpdateChecker", "Update modal skipped / hidden. manufacturer='" + str2 + "',product='" + str3 + "',model='" + Build.MODEL + "'");
                return;
            }
        }
        ViewerTask viewerTask = new ViewerTask(this, 0, str);
        ViewerJsBridge viewerJsBridge = (ViewerJsBridge) viewerActivity.lazyJavascriptBridge.getValue();
        viewerJsBridge.getClass();
        // The bridge keeps one updater; a later modal replaces the pending download action.
        viewerJsBridge.updater = viewerTask;
        // The first script covers a page still loading, the second a page already loaded; showing
        // twice is harmless.
        viewerJsBridge.postToMainThread("document.addEventListener(\"DOMContentLoaded\", ()=>{document.querySelector(\"#player-update-modal\").style.display = \"block\";setTimeout(()=>document.querySelector(\"#player-update-modal button\").focus())})");
        viewerJsBridge.postToMainThread("document.querySelector(\"#player-update-modal\").style.display = \"block\";setTimeout(()=>document.querySelector(\"#player-update-modal button\").focus())");
        // Hides the modal after 20 seconds whether or not the user responded.
        viewerJsBridge.postToMainThread("setTimeout(()=>document.querySelector(\"#player-update-modal\").style.display = \"none\", 20000)");
    }

    // Rethrows checked exceptions from the constructor without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
