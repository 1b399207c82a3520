package app.provisioning;

/**
 * Flags for the activation flow.
 */
public final class ActivationFlags {

    /** Whether the timezone was set. */
    public boolean timezoneSet;

    /**
     * Set once the Wi-Fi connection step has completed.
     */
    public boolean wifiReady;
}
