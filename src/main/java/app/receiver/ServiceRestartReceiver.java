package app.receiver;

import app.network.ConnectivityUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelio.androidplayer.messaging.MessagingForegroundService;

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
      boolean serviceActive = MessagingForegroundService.serviceActive;
      // Application context is used so the calls do not depend on the receiver's short-lived
      // context.
      Context applicationContext = context.getApplicationContext();
      ConnectivityUtils.stopMessagingService(applicationContext);
      Context applicationContext2 = context.getApplicationContext();
      ConnectivityUtils.finishMessagingService(applicationContext2);
    }
  }
}
