/*
 * Click handler shared by the buttons of the autostart permission screen; the kind passed at
 * construction picks the action. Kind 0 opens the overlay-permission settings for this package,
 * and any other kind ends the activity with a result that marks a dismissal.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mellelio.androidplayer.AutostartPermissionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AutostartPermissionClickListener implements View.OnClickListener {
    public final int kind;
    public final AutostartPermissionActivity activity;

    public AutostartPermissionClickListener(AutostartPermissionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AutostartPermissionActivity activity = this.activity;
        // Only 0 is matched explicitly, so any other value, not just 1, takes the dismissal path.
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The package: URI points the settings screen at this app's own entry, for example
                // package:<application id>.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + activity.getPackageName()));
                // Built with no data so the catch block can launch the generic screen. If that
                // screen is also missing, the second startActivity throws out of onClick.
                Intent fallbackIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                // Falls back to the general overlay settings screen when the per-package one is missing.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(fallbackIntent);
                }
                break;
            }
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // RESULT_OK, with an extra marking that the user dismissed the prompt instead of
                // granting it.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("autostart_permission_user_dismissed", true));
                activity.finish();
                break;
        }
    }
}
