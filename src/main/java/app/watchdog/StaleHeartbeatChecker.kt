/*
 * Every 15 seconds, while the scope stays active, checks whether the heartbeat is stale. On a
 * stale result, if the task was not removed, it stores a pending-relaunch flag, sets a UI relaunch
 * alarm 3000 ms ahead, logs the reason and ends the process; otherwise it records a heartbeat.
 */
package app.watchdog

import android.content.Context
import com.mellelio.androidplayer.watchdog.AppWatchdogService
import app.common.HandlerHolder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class StaleHeartbeatChecker(
    private val service: AppWatchdogService,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val ctx = service.applicationContext
            // A new HandlerHolder is built on every pass, so each decision starts from the
            // service's current context and preferences.
            val handlerHolder = HandlerHolder(
                ctx,
                service.playerPreferences
            )
            // Result 1 means the heartbeat is stale
            if (handlerHolder.decide(service.watchdogStartMs) == HandlerHolder.STALE) {
                if (!AppWatchdogService.taskRemoved) {
                    val ctxRelaunch = service.applicationContext.applicationContext
                    // Clears any relaunch alarm already pending under the same request code before
                    // a new one is set below.
                    WatchdogAlarms.cancelRelaunchAlarm(ctxRelaunch)
                    val prefs = service.applicationContext
                        .applicationContext
                        .getSharedPreferences("app_watchdog_relaunch", Context.MODE_PRIVATE)
                    // commit() writes synchronously, so the flag is stored before System.exit ends
                    // the process; an asynchronous apply() could be lost.
                    prefs.edit().putBoolean("pending_ui_relaunch", true).commit()
                    val relaunchScheduled =
                        WatchdogAlarms.scheduleRelaunch(service.applicationContext, 3000L)
                    service.logger.logImportant(
                        "Watchdog relaunch triggered",
                        "reason=stale_heartbeat;relaunchScheduled=$relaunchScheduled"
                    )
                    System.exit(0)
                } else {
                    // When the task was removed, no relaunch is attempted, and a heartbeat is
                    // recorded instead.
                    service.recordHeartbeat()
                }
            }
            // delay is cancellable, so cancelling the scope stops the loop here as well as at the
            // isActive check.
            delay(15_000L)
        }
    }
}
