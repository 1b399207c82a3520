package app.provisioning;

/**
 * How many more times a failed claim registration is sent again before bulk activation gives up.
 */
public final class RegistrationRetries {
    public static final int MAX_RETRIES = 3;

    public int retriesLeft = MAX_RETRIES;

    public final void reset() {
        retriesLeft = MAX_RETRIES;
    }

    /** Takes one retry; false once they are spent. */
    public final boolean take() {
        // The <= guard keeps the count from going below zero, however often take is called.
        if (retriesLeft <= 0) {
            return false;
        }
        retriesLeft--;
        return true;
    }
}
