package app.core;

import android.app.Activity;

/**
 * The activity a USB provisioning result is handed to.
 */
public final class ActivityHolder {
    /**
     * Final, so results always go to the same activity.
     */
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
