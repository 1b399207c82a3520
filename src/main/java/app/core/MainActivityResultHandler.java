/*
 * Handles the results of activities that MainActivity starts, and index picks which result a given
 * instance handles. Several branches move MainActivity on to its next step: the autostart result
 * (2) calls checkChromecastWarning, branch 1 calls checkNetworkConnectivity, and the connectivity
 * result (3) calls launchViewer unless the user backed out. Branches 0 and 4 set the
 * activation-required preference and start activation or the viewer. The branches read
 * MainActivity's lateinit fields, and any field that is unset raises
 * UninitializedPropertyAccessException.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import app.storage.StorageUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import com.mellelio.androidplayer.MainActivity;
import com.mellelio.androidplayer.R;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityResultHandler implements ActivityResultCallback {
    /**
     * Set at construction. Values 0 to 4 select the branches below, and any other value is handled
     * as the Boolean callback.
     */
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
                Intrinsics.checkNotNullParameter(result, "result");
                // Result code 101 stores true in the activation-required preference and then
                // starts activation. A cancelled result closes the whole task stack, and any other
                // code is ignored.
                if (result.getResultCode() == 101) {
                    // sharedPref and the other MainActivity fields read here must be set before a
                    // result arrives. The throw null after each check is never reached, because
                    // the call before it already throws.
                    SharedPreferences prefs = activity.sharedPref;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                        throw null;
                    }
                    StorageUtils.writePreference(prefs, StorageUtils.preferenceKey(prefs, activity, R.string.activation_required_key), true);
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
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    // finishAffinity finishes this activity and every activity below it in the
                    // task that shares its affinity.
                    activity.finishAffinity();
                    return;
                } else {
                    return;
                }
            case 1:
                ActivityResult chromecastWarningResult = (ActivityResult) value;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(chromecastWarningResult, "it");
                // The result content is not inspected, so any result of this launch moves on to
                // the connectivity check.
                activity.checkNetworkConnectivity();
                return;
            case 2:
                ActivityResult autostartResult = (ActivityResult) value;
                Intrinsics.checkNotNullParameter(autostartResult, "result");
                Intent data = autostartResult.getData();
                // Only an explicit dismissal extra turns the autostart check off. A missing Intent
                // or extra leaves the preference unchanged, and either way the flow continues to
                // checkChromecastWarning.
                if (data != null && data.getBooleanExtra("autostart_permission_user_dismissed", false)) {
                    SharedPreferences prefs = activity.sharedPref;
                    if (prefs != null) {
                        StorageUtils.writePreference(prefs, StorageUtils.preferenceKey(prefs, activity, R.string.autostart_permission_check_required_key), false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                        throw null;
                    }
                }
                activity.checkChromecastWarning();
                return;
            case 3:
                ActivityResult connectivityResult = (ActivityResult) value;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(connectivityResult, "result");
                Intent connectivityData = connectivityResult.getData();
                // A null result Intent counts as not back-pressed, so a plain cancel with no data
                // still launches the viewer.
                boolean backPressed = connectivityData != null ? connectivityData.getBooleanExtra("backPressed", false) : false;
                // Quitting needs both conditions: RESULT_CANCELED with backPressed true finishes
                // MainActivity. Any other combination, including RESULT_OK, goes on to
                // launchViewer.
                if (connectivityResult.getResultCode() == Activity.RESULT_CANCELED && backPressed) {
                    activity.getLocalClassName();
                    activity.finish();
                    return;
                }
                activity.getLocalClassName();
                activity.launchViewer();
                return;
            case 4:
                ActivityResult activationResult = (ActivityResult) value;
                Intrinsics.checkNotNullParameter(activationResult, "result");
                int resultCode = activationResult.getResultCode();
                // Only RESULT_OK writes false to the preference and launches the viewer
                // before finishing. Cancel just finishes, and other codes do nothing.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        activity.getLocalClassName();
                        activity.finish();
                        return;
                    }
                    return;
                }
                activity.getLocalClassName();
                SharedPreferences prefs = activity.sharedPref;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                    throw null;
                }
                // This is the counterpart of branch 0. That branch stores true under the same key,
                // and this one stores false once the result is RESULT_OK.
                StorageUtils.writePreference(prefs, StorageUtils.preferenceKey(prefs, activity, R.string.activation_required_key), false);
                activity.launchViewer();
                activity.finish();
                return;
            // The Boolean value does not affect what happens here. The branch only confirms that
            // amazonDeviceManagementStartup has been set and throws if it has not. A null value
            // fails when it is unboxed.
            default:
                ((Boolean) value).booleanValue();
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (activity.amazonDeviceManagementStartup != null) {
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("amazonDeviceManagementStartup");
                    throw null;
                }
        }
    }
}
