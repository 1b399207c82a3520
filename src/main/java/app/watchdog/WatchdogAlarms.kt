/*
 * Builds and sets the watchdog's alarm-manager PendingIntents: a CHECK broadcast (request code
 * 1004), a RELAUNCH_UI broadcast (1006) and a crash-recovery MainActivity launch (1003).
 * scheduleRelaunch and scheduleCrashRecovery go through scheduleAlarmRestart, and
 * scheduleWatchdogAlarm sets its alarm directly, all as ELAPSED_REALTIME_WAKEUP alarms allowed
 * while idle. Each cancel method rebuilds the intent exactly as its schedule counterpart does,
 * because AlarmManager.cancel finds the alarm by the matching PendingIntent. Exceptions thrown
 * inside the try blocks are logged, not rethrown.
 */
package app.watchdog

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.mellelio.androidplayer.MainActivity
import com.mellelio.androidplayer.PlayerApplication
import com.mellelio.androidplayer.watchdog.WatchdogServiceRestarterReceiver

object WatchdogAlarms {

    /**
     * Cancel watchdog alarm.
     */
    @JvmStatic
    fun cancelWatchdogAlarm(context: Context) {
        // Target receiver, CHECK action and request code 1004 must equal those in
        // scheduleWatchdogAlarm, since PendingIntent matching compares them; extras and flags play
        // no part in the match.
        try {
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, WatchdogServiceRestarterReceiver::class.java).apply {
                action = "com.mellelio.androidplayer.watchdog.action.CHECK"
            }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getBroadcast(context, 1004, intent, flags)
            alarmMgr.cancel(pendingIntent)
        } catch (e: Exception) {
            Log.e("WatchdogScheduler", "Failed to cancel watchdog alarm", e)
        }
    }

    /**
     * Mirror of scheduleRelaunch, with the same RELAUNCH_UI action and request code 1006, so it
     * cancels exactly that alarm.
     */
    @JvmStatic
    fun cancelRelaunchAlarm(context: Context) {
        try {
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, WatchdogServiceRestarterReceiver::class.java).apply {
                action = "com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI"
            }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getBroadcast(context, 1006, intent, flags)
            alarmMgr.cancel(pendingIntent)
        } catch (e: Exception) {
            Log.e("ApplicationRestartHelper", "Failed to cancel watchdog relaunch", e)
        }
    }

    /**
     * The trigger time is on the elapsed-realtime clock, which keeps counting through sleep and
     * ignores wall-clock changes: delayMs 3000 at elapsedRealtime 100000 fires at 103000. Returns
     * false only if getting the service or setting the alarm throws.
     */
    @JvmStatic
    fun scheduleAlarmRestart(
        context: Context,
        delayMs: Long,
        intent: PendingIntent,
    ): Boolean {
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val triggerAtMs = SystemClock.elapsedRealtime() + delayMs
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMs, intent)
            return true
        } catch (e: Exception) {
            Log.e("ApplicationRestartHelper", "Failed to schedule alarm restart", e)
            return false
        }
    }

    /**
     * Schedules a MainActivity start 3000 ms ahead, carrying the crash_recovery extra set to true.
     */
    @JvmStatic
    fun scheduleCrashRecovery(application: PlayerApplication): Boolean {
        val delayMs = 3000L
        val launchIntent = Intent(application, MainActivity::class.java).apply {
            // NEW_TASK is needed because the start comes from an alarm rather than from an
            // activity; CLEAR_TOP removes activities above an existing MainActivity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("crash_recovery", true)
        }

        // ONE_SHOT lets the PendingIntent be sent once, and UPDATE_CURRENT replaces the extras of
        // an existing one with request code 1003.
        val pendingFlags =
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34+, build the intent with ActivityOptions; fall back to the plain one on failure.
            val withOptions = try {
                val opts = ActivityOptions.makeBasic()
                ActivityOptionsHelper.allowBackgroundActivityStart(opts)
                PendingIntent.getActivity(
                    application,
                    1003,
                    launchIntent,
                    pendingFlags,
                    opts.toBundle()
                )
            } catch (e: Exception) {
                // Any exception while building the options version gives null, which leads to the
                // plain getActivity call below.
                null
            }

            withOptions ?: PendingIntent.getActivity(application, 1003, launchIntent, pendingFlags)
        } else {
            PendingIntent.getActivity(application, 1003, launchIntent, pendingFlags)
        }
        return scheduleAlarmRestart(application, delayMs, pendingIntent)
    }

    /**
     * Schedule or reschedule watchdog alarm with a new timeout.
     */
    @JvmStatic
    fun scheduleWatchdogAlarm(context: Context, timeoutMs: Long) {
        // Using the same request code and FLAG_UPDATE_CURRENT yields the same PendingIntent, so a
        // later call replaces the earlier alarm instead of adding one: two calls with 15000 leave
        // a single alarm at the later time.
        try {
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, WatchdogServiceRestarterReceiver::class.java).apply {
                action = "com.mellelio.androidplayer.watchdog.action.CHECK"
            }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getBroadcast(context, 1004, intent, flags)
            alarmMgr.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timeoutMs,
                pendingIntent
            )
        } catch (e: Exception) {
            Log.e("WatchdogScheduler", "Failed to schedule watchdog alarm", e)
        }
    }

    /**
     * Uses the application context and a 15000 ms timeout, the same interval StaleHeartbeatChecker
     * waits between passes.
     */
    @JvmStatic
    fun scheduleWatchdogAlarmDefault(context: Context) {
        scheduleWatchdogAlarm(context.applicationContext, 15_000L)
    }

    /**
     * Returns the scheduleAlarmRestart result: true once the alarm is set, false if setting it
     * threw.
     */
    @JvmStatic
    fun scheduleRelaunch(context: Context, delayMs: Long): Boolean {
        val intent = Intent(
            context,
            WatchdogServiceRestarterReceiver::class.java
        ).apply {
            action = "com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI"
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getBroadcast(context, 1006, intent, flags)
        return scheduleAlarmRestart(context, delayMs, pendingIntent)
    }
}
