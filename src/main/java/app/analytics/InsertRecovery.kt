/*
 * Inserts rows with the default sanitizer limits and, if that fails with an error that looks
 * size-related, tries once more with the compact limits. shouldRetryCompact rethrows
 * HttpStatusException and every 4xx ErrorCodeException except 413. It retries OutOfMemoryError and
 * judges any other error by keywords found in it and its cause chain.
 */
package app.analytics

import analytics.queue.Event
import analytics.queue.EventSanitizer
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONObject

object InsertRecovery {
    suspend fun insert(
        client: EventUploader,
        rows: List<Event>,
        insertUrl: String,
    ): JSONObject {
        return try {
            // The current continuation is passed straight to insertAllRows, which supplies this
            // call's result.
            suspendCoroutineUninterceptedOrReturn<JSONObject> { EventUploader.insertAllRows(client, rows, insertUrl, EventSanitizer.DEFAULT_LIMITS, it) }
        } catch (err: Throwable) {
            if (!shouldRetryCompact(err)) {
                throw err
            }
            // one more attempt with the compact limits
            suspendCoroutineUninterceptedOrReturn<JSONObject> { EventUploader.insertAllRows(client, rows, insertUrl, EventSanitizer.COMPACT_LIMITS, it) }
        }
    }

    private fun shouldRetryCompact(err: Throwable): Boolean {
        if (err is HttpStatusException) {
            return false
        }
        if (err is ErrorCodeException) {
            val code = err.code
            if (code == null || code !in 400..499 || code == 413) {
                // no status, a non-4xx status or 413: decided by the checks below
            } else {
                // other 4xx client errors are not retried
                return false
            }
        }
        if (err is OutOfMemoryError) {
            return true
        }

        val chain = generateSequence(err) { it.cause }
        // For example, a null-code ErrorCodeException saying "Request payload size exceeds the
        // limit" matches on "payload" and "exceed" and gets the compact retry.
        val raw = chain.joinToString(" | ") { it.toString() }
        val detail = raw.lowercase()
        return detail.contains("too large")
                || detail.contains("too long")
                || detail.contains("maximum")
                || detail.contains("exceed")
                || detail.contains("length")
                || detail.contains("payload")
                || detail.contains("413")
                || detail.contains("outofmemory")
                || raw.contains("insert failed", ignoreCase = true)
                || raw.contains("insertErrors", ignoreCase = true)
                || (err as? ErrorCodeException)?.code == 413
    }
}
