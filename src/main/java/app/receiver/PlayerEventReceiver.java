/*
 * Turns three player broadcasts into event-bus events or a messaging-service shutdown. Each call
 * first runs the inherited injection so playerPreferences is set, then logs the action and picks a
 * branch by the action string. Remote activation is forwarded only while no display id is stored,
 * and wake-up is forwarded as it is. The stop request acts only when it carries the
 * internal-forward flag and the confirmation string. ACTION_FILTER lists the same three actions.
 */
package app.receiver;

import app.network.ConnectivityUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import app.viewer.EventBus;

import events.BroadcastEvent;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Broadcast receiver that handles the wake up display, remote activation and stop messaging
 * service broadcasts.
 */
public final class PlayerEventReceiver extends InjectedBroadcastReceiver {

  public final EventBus eventBus;

  public final RemoteLogger logger;

  /**
   * Written by InjectedBroadcastReceiver on the first receive and null until then.
   */
  public PlayerPreferences playerPreferences;

  public PlayerEventReceiver(EventBus eventBus, RemoteLogger logger) {
    this.eventBus = eventBus;
    this.logger = logger;
  }

  public final void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);

    String logMessage = "Broadcast event received on EventBroadcastReceiver: " + intent.getAction();
    String logDetails = "action received: "  + intent.getAction();
    this.logger.logInfo(logMessage, logDetails);

    String action = intent.getAction();
    if (action != null) {
      // The hashCode switch only preselects a case; each case checks equals again, so a different
      // action with the same hash returns without acting.
      switch (action.hashCode()) {
        case -715278238:
          if (!action.equals("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION")) {
            return;
          }
          // Missing extras become empty strings, so the dispatched map never holds null.
          String claimId = intent.getStringExtra("claimId");
          if (claimId == null) {
            claimId = "";
          }
          String displayIdExtra = intent.getStringExtra("displayId");
          String requestedDisplayId = displayIdExtra != null ? displayIdExtra : "";
          // A blank stored display id for the current viewer environment means the device is not
          // yet activated.
          PlayerPreferences playerPreferences = this.playerPreferences;
          String displayId =
              playerPreferences.getDisplayId(playerPreferences.getViewerEnvironment());
          if (StringsKt.isBlank(displayId)) {
            this.eventBus.dispatch(
                new BroadcastEvent(
                    "com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION",
                    MapsKt.mapOf(
                        new Pair("claimId", claimId),
                        new Pair("displayId", requestedDisplayId))));
            return;
          }
          // An already-activated device ignores the command and reports it remotely instead of
          // dispatching.
          String errorCode = "E999999999";
          String errorDetails = "User has already activated this device. DisplayId: " + displayId + ". Ignoring Remote Activation command";
          this.logger.logError(errorCode, errorDetails, "sharedPreferences displayId: " + displayId);
          return;
        case 2071802044:
          if (!action.equals("com.mellelio.androidplayer.WAKEUP_DISPLAY")) {
            return;
          }
          this.eventBus.dispatch(new BroadcastEvent(action, MapsKt.emptyMap()));
          return;
        case -126097321:
          if (action.equals("com.mellelio.androidplayer.STOP_MESSAGING_SERVICE")
              && intent.getBooleanExtra(
                  "com.mellelio.androidplayer.EXTRA_INTERNAL_FORWARD", false)
              && "stop_messaging_service".equals(intent.getStringExtra("confirm"))) {
            ConnectivityUtils.stopMessagingService(context);
            // -1 is the code ServiceRestartReceiver tests for; a result code only reaches later
            // receivers in an ordered broadcast.
            setResultCode(-1);
            ConnectivityUtils.finishMessagingService(context);
            return;
          }
          return;
        default:
          return;
      }
    }
  }

  /**
   * Matches exactly the three actions handled in onReceive.
   */
  public static final IntentFilter ACTION_FILTER;

  static {
    IntentFilter intentFilter = new IntentFilter();
    Iterator it = CollectionsKt.listOf(new String[]{"com.mellelio.androidplayer.WAKEUP_DISPLAY", "com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION", "com.mellelio.androidplayer.STOP_MESSAGING_SERVICE"}).iterator();
    while (it.hasNext()) {
      intentFilter.addAction((String) it.next());
    }
    ACTION_FILTER = intentFilter;
  }
}
