package analytics.queue;

/** Specifies the reason why an event flush was initiated. */
public enum FlushReason {
    /**
     * Each label is human-readable text describing why the flush started.
     */
    STARTUP("Recovered persisted events from previous session"), NETWORK_AVAILABLE("Network available"), PERIODIC("Periodic retry");

    public final String label;

    FlushReason(String label) {
        this.label = label;
    }
}
