package app.receiver;

import app.network.ConnectivityUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the messaging service broadcast when no earlier receiver has set the result code to -1.
 */
public final class ServiceRestartReceiver extends BroadcastReceiver {
  /**
   * Runs as a fallback: if no earlier receiver marked the broadcast handled with -1, it stops and
   * finishes the messaging service itself.
   */
  public final void onReceive(Context context, Intent intent) {
    if (getResultCode() != -1) {
      // Application context is used so the calls do not depend on the receiver's short-lived
      // context.
      ConnectivityUtils.stopMessagingService(context.getApplicationContext());
      ConnectivityUtils.finishMessagingService(context.getApplicationContext());
    }
  }
}
