/*
 * Turns player log entries into flat field maps and hands them to an event queue. submit launches
 * logEvent on the given scope, catches every failure and writes it to the Android log, and after
 * an OutOfMemoryError ignores further calls for SUPPRESS_DURATION_MS. logEvent checks the required
 * fields for the severity and filters by the configured level. It then merges endpoint fields,
 * entry fields and the severity, and sanitizes, checks and enqueues the result. endpointInfo is
 * read under lock.
 */
package app.events

import analytics.queue.EventChecks
import analytics.queue.EventFieldRules
import analytics.queue.EventQueue
import analytics.queue.EventSanitizer
import android.util.Log
import app.analytics.EventUploader
import app.analytics.TokenProvider
import app.endpoint.EndpointInfo
import app.logging.EventSeverity
import app.logging.LogEntry
import app.logging.LogLevelFetcher
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerEventLogger(
    @JvmField var endpointInfo: EndpointInfo,
    @JvmField val logLevelConfig: LogLevelFetcher,
    @JvmField val tokenProvider: TokenProvider,
    uploader: EventUploader,
    @JvmField val sender: EventQueue,
    parentScope: CoroutineScope,
    private val scope: CoroutineScope,
    job: CompletableJob
) {
    @JvmField val lock = Any()

    @Volatile
    @JvmField var suppressUntil = 0L

    fun submit(severity: EventSeverity, event: LogEntry) {
        // Checked before launching, so suppressed events cost no coroutine; the initial 0 never
        // suppresses.
        if (System.currentTimeMillis() < suppressUntil) return
        scope.launch {
            try {
                logEvent(severity, event)
            } catch (e: Throwable) {
                // Pause logging for a while after running out of memory
                if (e is OutOfMemoryError) {
                    // For example, an OutOfMemoryError at 1,000,000 ms sets suppressUntil to
                    // 1,060,000, and submit returns at once until then.
                    suppressUntil = System.currentTimeMillis() + SUPPRESS_DURATION_MS
                }
                // Each fallback step has its own try, so a failure while reporting cannot escape
                // the coroutine.
                try {
                    Log.e("BqEndpointLogger", "Failed to log Android Player event: '${e.message}' with cause: '${e.cause}'")
                } catch (logFail: Throwable) { }
                try {
                    synchronized(lock) { }
                } catch (lockFail: Throwable) { }
            }
        }
    }

    suspend fun logEvent(severity: EventSeverity, event: LogEntry) {
        val baseFields = mapOf(
            "eventApp" to "Android Player",
            "eventDetails" to event.details,
            "eventErrorCode" to event.errorCode
        )

        // A severity with no rule set fails the whole call, which submit then catches and logs.
        val severityRuleSet = EventFieldRules.rulesByLevel[severity]
            ?: throw IllegalArgumentException("Unknown event severity: ${severity}")

        // Every field required for this severity must be present and non-blank
        val missingKeys = severityRuleSet.filter {
            val fieldVal = baseFields[it]
            // Null, empty and whitespace-only strings all count as missing, so details of "  "
            // fail the check.
            fieldVal == null || (fieldVal is String && fieldVal.isBlank())
        }
        if (missingKeys.isNotEmpty()) {
            throw IllegalArgumentException(EventFieldRules.describeMismatch(severity.name, severityRuleSet, null))
        }

        // Events below the configured level are dropped; IMPORTANT ones always pass
        val currentSetting = logLevelConfig.resolveLevel()
        val shouldLog = if (severity == EventSeverity.IMPORTANT) true else {
            val rankings = listOf("DEBUG", "INFO", "WARNING", "ERROR")
            val levelIndex = rankings.indexOf(severity.name)
            val settingIndex = rankings.indexOf(currentSetting)
            // For example, a setting of "INFO" gives settingIndex 1, so WARNING (index 2) passes
            // and DEBUG (index 0) is dropped; a name missing from the list on either side drops
            // the event.
            if (levelIndex < 0 || settingIndex < 0) false else levelIndex >= settingIndex
        }
        if (!shouldLog) {
            return
        }

        val endpointFields = buildMap {
            // The reference is taken once under lock, so both endpoint fields come from the same
            // EndpointInfo.
            val baseEndpoint = synchronized(lock) { endpointInfo }
            put("endpointId", baseEndpoint.endpointId)
            put("endpointType", "Display")
            put("endpointUrl", baseEndpoint.url)
            put("scheduleId", "-")
        }

        val innerFields = buildMap<String, Any?> {
            put("eventApp", "Android Player")
            put("eventAppVersion", "11.9.1")
            // Null entry values are left out instead of being stored as null.
            event.details?.let {
                put("eventDetails", it)
            }
            event.errorCode?.let {
                put("eventErrorCode", it)
            }
            event.debugInfo?.let {
                put("debugInfo", it)
            }
            event.timezone?.let {
                put("clientTimezone", it)
            }
            put("clientEventAt", event.eventAt)
        }
        // Map plus keeps the right-hand value on a key clash, so eventSeverity always holds the
        // severity passed in.
        val fields = endpointFields + innerFields + mapOf("eventSeverity" to severity.name)

        val sanitizedFields = EventSanitizer.sanitizeFields(fields, EventSanitizer.DEFAULT_LIMITS)
        EventChecks.checkMessageAndEvents("Queuing ${severity.name} event", listOf(sanitizedFields))
        sender.enqueue(sanitizedFields)
    }

    companion object {
        /**
         * One minute, in milliseconds.
         */
        const val SUPPRESS_DURATION_MS = 60_000L

        /** Guards the one-time build of [instance]. */
        @JvmField val LOCK = Any()

        @Volatile
        @JvmField var instance: PlayerEventLogger? = null
    }
}
