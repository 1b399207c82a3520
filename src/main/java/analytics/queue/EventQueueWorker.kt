package analytics.queue

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Replays the stored events once at startup, then again at every retry interval. */
class EventQueueWorker(private val queue: EventQueue, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        queue.replayPersistedEvents(FlushReason.STARTUP)
        // Never returns on its own. The loop ends only when the coroutine is cancelled, which
        // delay responds to.
        while (true) {
            delay(NetworkConstants.EVENT_QUEUE_RETRY_INTERVAL_MS)
            queue.replayPersistedEvents(FlushReason.PERIODIC)
        }
    }
}
