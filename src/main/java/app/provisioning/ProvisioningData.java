/*
 * Immutable value object for the Wi-Fi network, password, timezone and claim id read during
 * provisioning, with value equality over all four fields; it is Serializable.
 */
package app.provisioning;

import java.io.Serializable;

/**
 * Wi-Fi, timezone and claim settings used for provisioning.
 */
public final class ProvisioningData implements Serializable {
    /**
     * An empty wifiSsid makes the bulk activation timezone step post a delayed UI action instead
     * of registering the display at once.
     */
    public final String wifiSsid;

    public final String wifiPassword;

    public final String timezone;

    public final String claimId;

    public ProvisioningData(String wifiSsid, String wifiPassword, String timezone, String claimId) {
        this.wifiSsid = wifiSsid;
        this.wifiPassword = wifiPassword;
        this.timezone = timezone;
        this.claimId = claimId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ProvisioningData)) {
            return false;
        } else {
            ProvisioningData data = (ProvisioningData) other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.wifiSsid, data.wifiSsid)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.wifiPassword, data.wifiPassword)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.timezone, data.timezone)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.claimId, data.claimId)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the fields as ((wifiSsid*31 + wifiPassword)*31 + timezone)*31 + claimId,
        // consistent with equals, which compares the same four fields; every field must be
        // non-null here or hashCode throws NullPointerException.
        return this.claimId.hashCode() + ((this.timezone.hashCode() + ((this.wifiPassword.hashCode() + (this.wifiSsid.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ProvisioningData(wifiSsid=" + this.wifiSsid + ", wifiPassword=" + this.wifiPassword + ", timezone=" + this.timezone + ", claimId=" + this.claimId + ")";
    }
}
