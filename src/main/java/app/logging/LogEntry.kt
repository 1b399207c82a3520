package app.logging

/** One event as the logger was given it, with the local time and zone it happened in. */
class LogEntry(
    val details: String?,
    val errorCode: String?,
    val debugInfo: String?,
    val timezone: String?,
    val eventAt: String,
)
