package app.watchdog;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {

  /**
   * Mode 1 lets the creator's background activity start privileges apply when the pending intent
   * is sent.
   */
  public static void allowBackgroundActivityStart(ActivityOptions activityOptions) {
    activityOptions.setPendingIntentCreatorBackgroundActivityStartMode(1);
  }
}
