package app.logging;

/** Severity of a logged event, lowest first; IMPORTANT ignores the log level. */
public enum EventSeverity {
    /**
     * Listed lowest first, so reordering changes which severities a level lets through.
     */
    DEBUG, INFO, WARNING, ERROR, IMPORTANT, HEARTBEAT
}
