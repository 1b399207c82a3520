package app.sink;

/** Created at startup, once the remote logger is available. */
public final class LogSink {
}
