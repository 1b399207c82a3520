/*
 * Holds one immutable snapshot of the activation screen: the display id, an integer process code,
 * an error message and a loading flag. Updates never change an instance. Callers build a new one,
 * either directly or through copyWithProcess, and replace the value held elsewhere. Equality,
 * hashing and toString all cover the same four fields, so two snapshots with equal values compare
 * equal.
 */
package app.activation.state;



import kotlin.jvm.internal.Intrinsics;

public final class ActivationDataState {
    /**
     * Starting state: process 3, which toString prints as IDLE, with no id, no error and not
     * loading.
     */
    public static final ActivationDataState DEFAULT = new ActivationDataState(null, 3, null, false);
    public final String displayId;
    public final String error;
    public final boolean isLoading;
    /**
     * Process codes as toString prints them: 1 is ACTIVATE_DEVICE, 2 is
     * REACTIVATE_THROUGH_DISPLAY_ID and 3 is IDLE; any other value prints as null.
     */
    public final int process;

    public ActivationDataState(String displayId, int process, String error, boolean isLoading) {
        this.displayId = displayId;
        this.process = process;
        this.isLoading = isLoading;
        this.error = error;
    }

    /* The display id is always kept; bit 8 of the mask keeps the current error, otherwise it is cleared. */
    public static ActivationDataState copyWithProcess(ActivationDataState state, int process, boolean isLoading, int mask) {
        String displayId = state.displayId;
        // Example: mask 9 has the 8 bit set, so an existing error survives; mask 1 does not, so
        // the copy's error is null.
        String error = (mask & 8) != 0 ? state.error : null;
        return new ActivationDataState(displayId, process, error, isLoading);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivationDataState)) {
            return false;
        }
        ActivationDataState other = (ActivationDataState) obj;
        if (Intrinsics.areEqual(this.displayId, other.displayId) && this.process == other.process && this.isLoading == other.isLoading && Intrinsics.areEqual(this.error, other.error)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        String displayId = this.displayId;
        // Combines the fields in declaration order with multiplier 31; a null id or error adds 0,
        // and isLoading adds 1 or 0, matching the fields that equals compares.
        int hashCode = (((displayId == null ? 0 : displayId.hashCode()) * 31) + Integer.hashCode(this.process)) * 31;
        int withLoading = (hashCode + (this.isLoading ? 1 : 0)) * 31;
        String error = this.error;
        return withLoading + (error != null ? error.hashCode() : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActivationDataState(displayId=");
        sb.append(this.displayId);
        sb.append(", process=");
        int process = this.process;
        sb.append(process != 1 ? process != 2 ? process != 3 ? "null" : "IDLE" : "REACTIVATE_THROUGH_DISPLAY_ID" : "ACTIVATE_DEVICE");
        sb.append(", isLoading=");
        sb.append(this.isLoading);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(')');
        return sb.toString();
    }
}
