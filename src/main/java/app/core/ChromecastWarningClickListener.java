/*
 * Click handler for the warning screen's buttons, chosen by kind. Kind 0 opens the system
 * app-details page for one fixed package name, and any other kind closes the activity.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mellelio.androidplayer.ChromecastWarningActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChromecastWarningClickListener implements View.OnClickListener {
    public final int kind;
    public final ChromecastWarningActivity activity;

    public ChromecastWarningClickListener(ChromecastWarningActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ChromecastWarningActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Opens the system app details screen of the Chromecast built-in service.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // fromParts builds a package: URI with no fragment. The startActivity below is not
                // wrapped in a try, so an ActivityNotFoundException would leave onClick.
                Uri uri = Uri.fromParts("package", "com.google.android.apps.mediashell", null);
                Intrinsics.checkNotNullExpressionValue(uri, "fromParts(\"package\", \"co\u2026d.apps.mediashell\", null)");
                intent.setData(uri);
                activity.startActivity(intent);
                break;
            }
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // No result is set here, so the caller sees the result already set; an activity's
                // default result is RESULT_CANCELED.
                activity.finish();
                break;
        }
    }
}
