package app.analytics

import analytics.queue.EventQueue
import analytics.queue.FlushReason
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Sends the stored events now that the network is there (RemoteLogger.flushIfDue). */
class FlushTask(private val queue: EventQueue, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A single replay tagged NETWORK_AVAILABLE, with no loop or delay, unlike
        // EventQueueWorker.
        queue.replayPersistedEvents(FlushReason.NETWORK_AVAILABLE)
    }
}
