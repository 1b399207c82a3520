/*
 * Collects events enqueued within a short window into one insert, and suspends each caller until
 * that batch's outcome is known. enqueue sanitizes an event, appends it and its result under
 * mutex, and starts a delayed flush when no send job is active. flush drains both lists, then
 * under sendMutex sends any stored events together with the batch. replayPersistedEvents resends
 * only stored events under the same sendMutex, so it never overlaps a flush.
 */
package analytics.queue

import android.util.Log
import app.analytics.EventUploader
import app.analytics.InsertRecovery
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.FailedEventStore
import app.logging.isConnectivityError

class EventQueue(
    @JvmField val scope: CoroutineScope,
    private val bigQuery: EventUploader,
    private val store: FailedEventStore,
) {
    /** Set once the replay worker is launched; flushIfDue only runs while it is set. */
    @JvmField var started = false
    /**
     * Guards pendingEvents, pendingResults and sendJob; it is held only briefly and never across
     * an insert.
     */
    private val mutex = Mutex()
    /**
     * Serializes store loads, inserts, deletes and saves between flush and replayPersistedEvents,
     * including the failure handlers that run inside it.
     */
    private val sendMutex = Mutex()
    /**
     * Parallel to pendingResults: both are appended and cleared together under mutex, so the n-th
     * result belongs to the n-th event.
     */
    private val pendingEvents = ArrayList<Event>()
    private val pendingResults = ArrayList<CompletableDeferred<Unit>>()
    private var sendJob: Job? = null

    suspend fun enqueue(event: Event) {
        val sanitizedEvent = EventSanitizer.sanitizeFields(event, EventSanitizer.DEFAULT_LIMITS)
        val result = CompletableDeferred<Unit>()

        mutex.withLock {
            pendingEvents.add(sanitizedEvent)
            pendingResults.add(result)

            // Only one timer runs at a time, so an event enqueued while the job is still waiting
            // joins the pending batch; two events 200 ms apart share one insert.
            if (sendJob == null || !sendJob!!.isActive) {
                sendJob = scope.launch {
                    delay(NetworkConstants.EVENT_QUEUE_SEND_DELAY_MS)
                    flush()
                }
            }
        }

        // Suspends until flush completes this result: normally after success or a connectivity
        // failure, exceptionally otherwise.
        result.await()
    }

    suspend fun flush() {
        val eventsToSend: List<Event>
        val resultsToComplete: List<CompletableDeferred<Unit>>

        mutex.withLock {
            // Cleared first, so an enqueue arriving after this drain starts a new timer.
            sendJob = null
            if (pendingEvents.isEmpty()) return
            eventsToSend = pendingEvents.toList()
            resultsToComplete = pendingResults.toList()
            pendingEvents.clear()
            pendingResults.clear()
        }

        sendMutex.withLock {
            // Combine persisted events with current batch and send together
            val persisted = store.loadEvents()
            // Stored events come first, and onSendFailure relies on the current batch being at the
            // end.
            val events = persisted + eventsToSend
            try {
                if (events.isNotEmpty()) {
                    InsertRecovery.insert(
                        client = bigQuery,
                        rows = events,
                        insertUrl = bigQuery.eventsUrl,
                    )
                }
                // Once the stored events are sent, the store is emptied before the callers are
                // released.
                store.deleteEvents()
                val debugMessage = "Successfully sent ${events.size} event(s) to BigQuery"
                EventChecks.checkMessageAndEvents(debugMessage, events)
                resultsToComplete.forEach { it.complete(Unit) }
            } catch (throwable: Throwable) {
                onSendFailure(throwable, events, resultsToComplete)
            }
        }
    }

    suspend fun replayPersistedEvents(reason: FlushReason) {
        sendMutex.withLock {
            val persisted = store.loadEvents()
            // With nothing stored there is no insert and no log.
            if (persisted.isEmpty()) return
            EventChecks.checkMessageAndEvents(
                "${reason.label}; attempting to send ${persisted.size} persisted event(s) to BigQuery",
                persisted,
            )
            try {
                InsertRecovery.insert(
                    client = bigQuery,
                    rows = persisted,
                    insertUrl = bigQuery.eventsUrl,
                )
                store.deleteEvents()
                val trigger = reason.name.lowercase(Locale.ROOT)
                val debugMessage = "Successfully sent ${persisted.size} persisted event(s) to BigQuery after $trigger"
                EventChecks.checkMessageAndEvents(debugMessage, persisted)
                Log.i("EventQueue", debugMessage)
            } catch (throwable: Throwable) {
                onReplayFailure(throwable, persisted, reason)
            }
        }
    }

    private suspend fun onReplayFailure(
        error: Throwable,
        events: List<Event>,
        reason: FlushReason,
    ) {
        // Stored events are deleted rather than retried.
        if (error is OutOfMemoryError) {
            Log.e("EventQueue", "Dropped ${events.size} persisted events after OutOfMemoryError")
            store.deleteEvents()
            return
        }

        // Connectivity failures leave the store untouched for the next replay.
        if (isConnectivityError(error)) { // keep the events stored for the next replay
            val trigger = reason.name.lowercase(Locale.ROOT)
            val debugMessage = "BigQuery send failed during $trigger replay (${error.javaClass.simpleName}); ${events.size} event(s) remain persisted locally"
            EventChecks.checkMessageAndEvents(debugMessage, events)
            return
        }

        // Any other failure drops the stored events
        store.deleteEvents()
    }

    private suspend fun onSendFailure(
        error: Throwable,
        events: List<Event>,
        results: List<CompletableDeferred<Unit>>,
    ) {
        if (error is OutOfMemoryError) {
            Log.e("EventQueue", "Dropped ${events.size} queued events after OutOfMemoryError")
            store.deleteEvents()
            results.forEach { it.completeExceptionally(error) }
            return
        }

        if (isConnectivityError(error)) { // persist the whole batch so it can be sent later
            // Each event is sanitized again with COMPACT_LIMITS before it is saved.
            val compactEvents = events.map { EventSanitizer.sanitizeFields(it, EventSanitizer.COMPACT_LIMITS) }
            store.saveEvents(compactEvents)
            val debugMessage = "BigQuery send failed (${error.javaClass.simpleName}); persisting ${events.size} event(s) locally until network is available"
            EventChecks.checkMessageAndEvents(debugMessage, events)
            // Callers resume normally because their events are now held in the store.
            results.forEach { it.complete(Unit) }
            return
        }

        // The current batch is the tail of events, so this keeps only the previously stored ones.
        // With 3 stored and 2 new, dropLast(2) leaves the 3 stored events, and the 2 new ones are
        // not saved; their callers fail with the error.
        val eventsToPersist = events.dropLast(results.size)
        val compacted = eventsToPersist.map { EventSanitizer.sanitizeFields(it, EventSanitizer.COMPACT_LIMITS) }
        store.saveEvents(compacted)
        results.forEach { it.completeExceptionally(error) }
    }
}

/** A queued event: its BigQuery row fields by name. */
typealias Event = Map<String, Any?>

object NetworkConstants {
    /** Events enqueued within this time of each other go out in one insert. */
    const val EVENT_QUEUE_SEND_DELAY_MS = 1_000L

    /** How often the stored events are tried again. */
    const val EVENT_QUEUE_RETRY_INTERVAL_MS = 15 * 60_000L
}
