package app.core;

import android.content.Intent;
import android.content.SharedPreferences;

import app.storage.StorageUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import com.mellelio.androidplayer.MainActivity;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dispatches several activity-result callbacks through one class; index chooses which launcher's
 * result is being handled, and value is cast to match.
 */
public final class MainActivityResultHandler implements ActivityResultCallback {
    public final int index;
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object value) {
        MainActivity activity = this.activity;
        switch (index) {
            case 0:
                ActivityResult result = (ActivityResult) value;
                int requestCode = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) result, "result");
                // Result code 101 stores true in a migrated preference and then starts activation.
                // A cancelled result (0) closes the whole task stack, and any other code is
                // ignored.
                if (result.getResultCode() == 101) {
                    Pattern displayIdPattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
                    SharedPreferences prefs = activity.sharedPref;
                    // Each lateinit field is checked before use; a missing one throws instead of
                    // writing preferences halfway.
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                        throw null;
                    }
                    StorageUtils.writePreference(prefs, StorageUtils.preferenceKey(prefs, activity, 2131689657), (Object) true);
                    ActivityResultLauncher launcher = activity.activationLauncher;
                    if (launcher == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activationLauncher");
                        throw null;
                    }
                    Intent intent = activity.activationIntent;
                    if (intent != null) {
                        launcher.launch(intent);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("activationIntent");
                        throw null;
                    }
                } else if (result.getResultCode() == 0) {
                    activity.finishAffinity();
                    return;
                } else {
                    return;
                }
            case 1:
                ActivityResult result2 = (ActivityResult) value;
                int requestCode2 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                Intrinsics.checkNotNullParameter((Object) result2, "it");
                // Any result, whatever its code, only triggers a fresh connectivity check.
                activity.checkNetworkConnectivity();
                return;
            case 2:
                ActivityResult result3 = (ActivityResult) value;
                int requestCode3 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) result3, "result");
                Intent data = result3.getData();
                // A false flag is stored only when the user explicitly dismissed the autostart
                // prompt. The Chromecast warning check runs in every case.
                if (data != null && data.getBooleanExtra("autostart_permission_user_dismissed", false)) {
                    Pattern displayIdPattern2 = DisplayIdValidation.DISPLAY_ID_PATTERN;
                    SharedPreferences prefs2 = activity.sharedPref;
                    if (prefs2 != null) {
                        StorageUtils.writePreference(prefs2, StorageUtils.preferenceKey(prefs2, activity, 2131689537), (Object) false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                        throw null;
                    }
                }
                activity.checkChromecastWarning();
                return;
            case 3:
                ActivityResult result4 = (ActivityResult) value;
                int requestCode4 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                Intrinsics.checkNotNullParameter((Object) result4, "result");
                Intent data2 = result4.getData();
                boolean backPressed = data2 != null ? data2.getBooleanExtra("backPressed", false) : false;
                // The activity finishes only when the result was cancelled and also carried
                // backPressed; every other outcome launches the viewer.
                if (result4.getResultCode() == 0 && backPressed) {
                    activity.getLocalClassName();
                    activity.finish();
                    return;
                }
                activity.getLocalClassName();
                activity.launchViewer();
                return;
            case 4:
                ActivityResult result5 = (ActivityResult) value;
                int requestCode5 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) result5, "result");
                int resultCode = result5.getResultCode();
                // Only RESULT_OK (-1) writes false to the preference and launches the viewer
                // before finishing. Cancel just finishes, and other codes do nothing.
                if (resultCode != -1) {
                    if (resultCode == 0) {
                        activity.getLocalClassName();
                        activity.finish();
                        return;
                    }
                    return;
                }
                activity.getLocalClassName();
                Pattern displayIdPattern3 = DisplayIdValidation.DISPLAY_ID_PATTERN;
                SharedPreferences prefs3 = activity.sharedPref;
                if (prefs3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                    throw null;
                }
                StorageUtils.writePreference(prefs3, StorageUtils.preferenceKey(prefs3, activity, 2131689657), (Object) false);
                activity.launchViewer();
                activity.finish();
                return;
            default:
                ((Boolean) value).booleanValue();
                int requestCode6 = MainActivity.REQUEST_CODE;
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                if (activity.amazonDeviceManagementStartup != null) {
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("amazonDeviceManagementStartup");
                    throw null;
                }
        }
    }
}
