/*
 * Turns an integer of flag bits into four length limits for event fields, each chosen between a
 * smaller and a larger value. Equality and hashing depend only on those four limits. toString also
 * prints fixed limits for the other fields, which the sanitizer caps at constant lengths.
 */
package analytics.queue;

/** Hard limits applied while sanitizing event fields. */
public final class EventLimits {

    /**
     * Maximum characters kept for each field, set once in the constructor.
     */
    public final int endpointUrl;
    public final int eventDetails;
    public final int eventErrorCode;
    public final int debugInfo;

    /**
     * Each flag bit picks the larger limit: 4 for endpointUrl (2048 or 1024), 32 for eventDetails
     * (8192 or 2000), 64 for eventErrorCode (512 or 256), 128 for debugInfo (8192 or 2000). For
     * example, flags 795 has bits 4, 32, 64 and 128 clear, giving 1024, 2000, 256 and 2000 in that order.
     */
    public EventLimits(int flags) {
        int endpointUrlLimit;
        // Only the tested bit matters, so flags 1023, with every one of these bits set, give 2048,
        // 8192, 512 and 8192.
        if ((flags & 4) != 0) {
            endpointUrlLimit = 2048;
        } else {
            endpointUrlLimit = 1024;
        }

        int eventDetailsLimit;
        if ((flags & 32) != 0) {
            eventDetailsLimit = 8192;
        } else {
            eventDetailsLimit = 2000;
        }

        int eventErrorCodeLimit = 256;
        if ((flags & 64) != 0) {
            eventErrorCodeLimit = 512;
        }

        int debugInfoLimit;
        if ((flags & 128) != 0) {
            debugInfoLimit = 8192;
        } else {
            debugInfoLimit = 2000;
        }

        this.endpointUrl = endpointUrlLimit;
        this.eventDetails = eventDetailsLimit;
        this.eventErrorCode = eventErrorCodeLimit;
        this.debugInfo = debugInfoLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof EventLimits)) {
            return false;
        } else {
            EventLimits other = (EventLimits) o;

            // Flags that differ only in untested bits, such as 4 and 5, yield equal instances
            // because all four limits match.
            if (this.endpointUrl == other.endpointUrl
                    && this.eventDetails == other.eventDetails
                    && this.eventErrorCode == other.eventErrorCode
                    && this.debugInfo == other.debugInfo) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes ten values in the order toString lists them, with the constants 256 and 64 in the
        // fixed slots; only the four fields vary, which keeps hashCode consistent with equals, and
        // int arithmetic wraps on overflow.
        int result = Integer.hashCode(256) * 31;
        return ((((((((result + Integer.hashCode(64)) * 31 + Integer.hashCode(this.endpointUrl)) * 31
                + Integer.hashCode(256)) * 31
                + Integer.hashCode(256)) * 31
                + Integer.hashCode(this.eventDetails)) * 31
                + Integer.hashCode(this.eventErrorCode)) * 31
                + Integer.hashCode(this.debugInfo)) * 31
                + Integer.hashCode(64)) * 31
                + Integer.hashCode(64);
    }

    @Override
    public String toString() {
        // The constants printed for endpointId, endpointType, scheduleId, eventApp, clientTimezone
        // and clientEventAt match the fixed caps that EventSanitizer.sanitizeFields applies.
        StringBuilder builder = new StringBuilder("Limits(endpointId=");
        builder.append(256);
        builder.append(", endpointType=");
        builder.append(64);
        builder.append(", endpointUrl=");
        builder.append(this.endpointUrl);
        builder.append(", scheduleId=");
        builder.append(256);
        builder.append(", eventApp=");
        builder.append(256);
        builder.append(", eventDetails=");
        builder.append(this.eventDetails);
        builder.append(", eventErrorCode=");
        builder.append(this.eventErrorCode);
        builder.append(", debugInfo=");
        builder.append(this.debugInfo);
        builder.append(", clientTimezone=");
        builder.append(64);
        builder.append(", clientEventAt=");
        builder.append(64);
        builder.append(')');
        return builder.toString();
    }
}
