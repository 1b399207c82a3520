package app.net.tls;

import android.content.Context;
import android.content.Intent;
import app.network.ConnectivityUtils;
import app.watchdog.WatchdogHeartbeat;
import com.mellelio.androidplayer.watchdog.AppWatchdogService;

/** How the watchdog's alarms and receivers bring the watchdog service and the player back. */
public final class StackTraces {
    private StackTraces() {
    }

    /** Keeps the player's messaging service running beside the watchdog. */
    public static void keepServiceAlive(Context context) {
        ConnectivityUtils.startKeepAlive(context);
    }

    /** Starts (or restarts) the watchdog service for a check, without relaunching the UI. */
    public static void startWatchdogCheck(Context context) {
        startWatchdogService(context, "com.mellelio.androidplayer.watchdog.action.CHECK");
    }

    /** Starts the watchdog service with the given action. */
    public static void startWatchdogService(Context context, String action) {
        // startForegroundService requires API 26, and the service must call startForeground soon
        // after, or the system stops it.
        context.startForegroundService(new Intent(context, AppWatchdogService.class).setAction(action));
    }

    /** Lifts the suppression of UI relaunches and heartbeats before a forced relaunch. */
    public static void prepareForcedRelaunch(Context context) {
        // Only resets these two static flags. Starting the relaunch itself is left to the caller.
        AppWatchdogService.uiSuppressed = false;
        WatchdogHeartbeat.isStarted = false;
    }
}
