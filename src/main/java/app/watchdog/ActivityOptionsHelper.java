package app.watchdog;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {

  /**
   * Lets the creator's background activity start privileges apply when the pending intent is
   * sent.
   */
  public static void allowBackgroundActivityStart(ActivityOptions activityOptions) {
    activityOptions.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
  }
}
