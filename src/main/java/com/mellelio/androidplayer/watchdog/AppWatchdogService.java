package com.mellelio.androidplayer.watchdog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import app.watchdog.StaleHeartbeatChecker;
import app.watchdog.WatchdogAlarms;
import app.watchdog.WatchdogHeartbeat;
import app.watchdog.WatchdogServiceBase;

import app.net.tls.StackTraces;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mellelio.androidplayer.MainActivity;
import com.mellelio.androidplayer.R;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import app.common.HandlerHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Foreground service that keeps a health check running and relaunches the player UI when needed.
 */
public final class AppWatchdogService extends WatchdogServiceBase {

    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    public PlayerPreferences playerPreferences;
    public RemoteLogger logger;

    /** True once onTaskRemoved fires. Blocks self-restart and relaunches. */
    public static volatile boolean taskRemoved = false;

    /** While set, UI relaunches from this service are skipped. */
    public static volatile boolean uiSuppressed = false;

    /**
     * Static flags are shared with the receivers, which read them without a service instance.
     */
    public static volatile boolean watchdogActive = false;

    public boolean stopRequested = false;
    public Job restartJob;
    public long watchdogStartMs = 0;


    /** Stops the watchdog for good: the service cancels its check and alarms and ends. */
    public static void stop(Context context) {
        context.startService(new Intent(context, AppWatchdogService.class).setAction("com.mellelio.androidplayer.watchdog.action.STOP"));
    }

    /** Counts as a fresh heartbeat, so the next stale check starts from now. */
    public final void recordHeartbeat() {
        getApplicationContext().getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE)
                .edit().putLong("last_heartbeat_ms", System.currentTimeMillis()).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "app_watchdog_hidden", " ", NotificationManager.IMPORTANCE_NONE);
            channel.setDescription("");
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StackTraces.keepServiceAlive(this);

        // Handle explicit stop request
        String action = intent != null ? intent.getAction() : null;
        // STOP is checked before the feature flag so an explicit stop always cancels the health
        // check and both alarms.
        if (action != null && action.equals("com.mellelio.androidplayer.watchdog.action.STOP")) {
            stopRequested = true;
            if (restartJob != null) restartJob.cancel((java.util.concurrent.CancellationException) null);
            restartJob = null;
            WatchdogAlarms.cancelWatchdogAlarm(this);
            WatchdogAlarms.cancelRelaunchAlarm(this);
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Guard: if the feature flag was disabled, shut down immediately, and for good: onDestroy
        // then sends no restart.
        if (!playerPreferences.isFeatureFlagEnabled("WatchdogServiceEnabled")) {
            stopRequested = true;
            startForegroundNotification();
            WatchdogAlarms.cancelWatchdogAlarm(this);
            WatchdogAlarms.cancelRelaunchAlarm(this);
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        if (action != null && action.equals("com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI")) {
            // Once the task was removed, no relaunch happens.
            if (taskRemoved) {
                WatchdogAlarms.cancelWatchdogAlarm(this);
                WatchdogAlarms.cancelRelaunchAlarm(this);
                stopSelf();
                return START_NOT_STICKY;
            }
            stopRequested = false;
            // The start time is kept across commands so the delay check measures from the first
            // start, not each alarm.
            if (watchdogStartMs == 0) watchdogStartMs = System.currentTimeMillis();
            startForegroundNotification();

            // Restart the health check
            if (restartJob != null) restartJob.cancel((java.util.concurrent.CancellationException) null);
            // The previous checker is cancelled first so only one health check runs at a time.
            restartJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StaleHeartbeatChecker(this, null));

            // Safety alarm
            WatchdogAlarms.scheduleWatchdogAlarm(getApplicationContext(), 600000L);

            // Relaunch the UI when the restart check allows it.
            int restartCode = new HandlerHolder(getApplicationContext(), playerPreferences).decide(watchdogStartMs);
            // A relaunch that a stale check left pending before its process exited counts too: in
            // the new process the start time is fresh, so the check alone finds the UI fresh.
            SharedPreferences pendingPrefs = getApplicationContext().getSharedPreferences("app_watchdog_relaunch", Context.MODE_PRIVATE);
            if (pendingPrefs.getBoolean("pending_ui_relaunch", false)) {
                pendingPrefs.edit().putBoolean("pending_ui_relaunch", false).commit();
                restartCode = HandlerHolder.STALE;
            }
            // Only STALE relaunches; any other result leaves the UI alone while the service stays
            // sticky.
            if (restartCode == HandlerHolder.STALE) {
                // On this path a suppressed UI is forced back anyway, unlike relaunchUi, which
                // would skip it.
                if (uiSuppressed) {
                    forceRelaunchUi();
                    return START_STICKY;
                }
                relaunchUi();
                return START_STICKY;
            }
            return START_STICKY;

        } else {
            // CHECK or null action — monitoring alarms.
            // If the task was removed, don't restart.
            if (taskRemoved) {
                WatchdogAlarms.cancelWatchdogAlarm(this);
                stopSelf();
                return START_NOT_STICKY;
            }
            stopRequested = false;
            if (watchdogStartMs == 0) watchdogStartMs = System.currentTimeMillis();
            Intrinsics.areEqual(action, "com.mellelio.androidplayer.watchdog.action.CHECK");
        }

        // Start foreground immediately (must call within 5s of startForegroundService)
        startForegroundNotification();

        // Re-launch the checker (cancel existing if present, e.g. from repeating alarm)
        if (restartJob != null) restartJob.cancel((java.util.concurrent.CancellationException) null);
        restartJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StaleHeartbeatChecker(this, null));

        // Schedule next alarm as a safety net
        WatchdogAlarms.scheduleWatchdogAlarm(getApplicationContext(), 600000L);

        // Relaunch the UI if a relaunch is still pending, unless relaunches are suppressed.
        if (!uiSuppressed) {
            SharedPreferences relaunchPrefs = getApplicationContext()
                    .getApplicationContext()
                    .getSharedPreferences("app_watchdog_relaunch", Context.MODE_PRIVATE);
            if (relaunchPrefs.getBoolean("pending_ui_relaunch", false)) {
                // The pending flag is cleared with commit before relaunching, so a relaunch that
                // crashes the service is not repeated on the next check.
                relaunchPrefs.edit().putBoolean("pending_ui_relaunch", false).commit();
                relaunchUi();
            }
        }

        return START_STICKY;
    }

    public final void startForegroundNotification() {
        // Use a channel with IMPORTANCE_NONE so the notification is invisible
        Notification notification = new NotificationCompat.Builder(this, "app_watchdog_hidden")
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.ic_notification_dot)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setDefaults(0)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .build();
        // API 29 and above passes a data-sync foreground type; older releases use the untyped
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(1005, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1005, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(1005, notification);
            }
        } else {
            startForeground(1005, notification);
        }
    }

    public final void relaunchUi() {
        if (uiSuppressed) return;
        Context appContext = getApplicationContext().getApplicationContext();

        // Starting an activity from the background needs the overlay permission; without it only
        // the delayed alarm is tried.
        if (Settings.canDrawOverlays(appContext)) {
            Intent activityIntent = new Intent(appContext, MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("crash_recovery", true);
            activityIntent.putExtra("launched_by_watchdog", true);
            try {
                appContext.startActivity(activityIntent);
                return;
            } catch (Exception e) {
                Log.e("ApplicationRestartHelper", "Failed to start MainActivity from background", e);
            }
        }

        // Fall back to a delayed relaunch alarm
        WatchdogAlarms.scheduleRelaunch(getApplicationContext(), 3000L);
    }

    /**
     * Relaunches the UI even while relaunches are suppressed and records a heartbeat on success.
     */
    public final void forceRelaunchUi() {
        if (taskRemoved) return;
        // Forced relaunch first clears suppression state so the started UI is not blocked.
        if (uiSuppressed) StackTraces.prepareForcedRelaunch(getApplicationContext());
        Context appContext = getApplicationContext().getApplicationContext();

        if (Settings.canDrawOverlays(appContext)) {
            Intent activityIntent = new Intent(appContext, MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("crash_recovery", true);
            activityIntent.putExtra("launched_by_watchdog", true);
            try {
                appContext.startActivity(activityIntent);
            } catch (Exception e) {
                Log.e("ApplicationRestartHelper", "Failed to start MainActivity from background", e);
                WatchdogAlarms.scheduleRelaunch(getApplicationContext(), 3000L);
                return;
            }
            // No heartbeat is written once onTaskRemoved has set suppression, so a relaunch cannot
            // look like a live player.
            if (WatchdogHeartbeat.isStarted) return;
            SharedPreferences heartbeatPrefs = getApplicationContext()
                    .getApplicationContext()
                    .getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = heartbeatPrefs.edit();
            // Recording a heartbeat right after launch keeps the stale-heartbeat check from firing
            // again before the UI reports in.
            editor.putLong("last_heartbeat_ms", System.currentTimeMillis());
            editor.commit();
            return;
        }

        // Fall back to a delayed relaunch alarm
        WatchdogAlarms.scheduleRelaunch(getApplicationContext(), 3000L);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Context context = getApplicationContext();
        // Set before suppressing heartbeats and cancelling the relaunch alarm so concurrent
        // commands see the removal first.
        taskRemoved = true;
        WatchdogHeartbeat.isStarted = true;
        WatchdogHeartbeat.clearHeartbeat(context.getApplicationContext());
        WatchdogAlarms.cancelRelaunchAlarm(context.getApplicationContext());
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        if (restartJob != null) restartJob.cancel((java.util.concurrent.CancellationException) null);
        restartJob = null;
        // Cancels the whole scope job, not just restartJob, so no checker outlives the service.
        Job scopeJob = scope.getCoroutineContext().get(Job.Key);
        if (scopeJob == null) {
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + scope);
        }
        scopeJob.cancel((java.util.concurrent.CancellationException) null);
        // The restart broadcast is skipped after an explicit stop or task removal; otherwise the
        // service would keep returning.
        if (!stopRequested && !taskRemoved) {
            // Ask the restarter receiver to bring the service back
            Intent intent = new Intent(this, WatchdogServiceRestarterReceiver.class);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
