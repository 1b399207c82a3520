package app.activation.state;



import kotlin.jvm.internal.Intrinsics;

/**
 * Process codes, as toString shows them: 1 ACTIVATE_DEVICE, 2 REACTIVATE_THROUGH_DISPLAY_ID, 3
 * IDLE.
 */
public final class ActivationDataState {
    /**
     * Idle, not loading, with no display id and no error.
     */
    public static final ActivationDataState DEFAULT = new ActivationDataState(null, 3, null, false);
    public final String displayId;
    public final String error;
    public final boolean isLoading;
    public final int process;

    public ActivationDataState(String str, int i, String str2, boolean z) {
        this.displayId = str;
        this.process = i;
        this.isLoading = z;
        this.error = str2;
    }

    /* The display id is always kept; bit 8 of the mask keeps the current error, otherwise it is cleared. */
    public static ActivationDataState copy$default(ActivationDataState activationDataState, int i, boolean z, int i2) {
        String str = activationDataState.displayId;
        // Callers pass mask 9 (9 & 8 = 8) to keep the error and mask 1 (1 & 8 = 0) to clear it. No
        // other bit has an effect here.
        String str2 = (i2 & 8) != 0 ? activationDataState.error : null;
        return new ActivationDataState(str, i, str2, z);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActivationDataState)) {
            return false;
        }
        ActivationDataState activationDataState = (ActivationDataState) obj;
        if (Intrinsics.areEqual(this.displayId, activationDataState.displayId) && this.process == activationDataState.process && this.isLoading == activationDataState.isLoading && Intrinsics.areEqual(this.error, activationDataState.error)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        String str = this.displayId;
        // Combines displayId, process, isLoading and error in that order with factor 31, matching
        // the fields equals compares. A null string counts as 0.
        int hashCode = (((str == null ? 0 : str.hashCode()) * 31) + Integer.hashCode(this.process)) * 31;
        int i = (hashCode + (this.isLoading ? 1 : 0)) * 31;
        String str2 = this.error;
        return i + (str2 != null ? str2.hashCode() : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActivationDataState(displayId=");
        sb.append(this.displayId);
        sb.append(", process=");
        int i = this.process;
        // Any code outside 1..3 prints "null".
        sb.append(i != 1 ? i != 2 ? i != 3 ? "null" : "IDLE" : "REACTIVATE_THROUGH_DISPLAY_ID" : "ACTIVATE_DEVICE");
        sb.append(", isLoading=");
        sb.append(this.isLoading);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(')');
        return sb.toString();
    }
}
