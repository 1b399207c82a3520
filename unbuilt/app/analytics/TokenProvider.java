package app.analytics;

import Q2.r_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caches one access token. cachedToken and expiresAt are guarded by this object; endpointId and
 * endpointType by stateLock.
 */
public final class TokenProvider {
    public static final Companion Companion = new Companion();
    public String cachedToken;
    public long expiresAt;

    public final r_2 httpClient;
    public final Object stateLock;

    public final String endpointUrl;

    public String endpointId;
    public String endpointType;

    public TokenProvider(r_2 httpClient, String endpointUrl) {
        this.httpClient = httpClient;
        this.endpointUrl = endpointUrl;
        stateLock = new Object();
    }

    public final void setEndpointId(String endpointId) {
        boolean endpointChanged;
        Object obj = stateLock;
        synchronized (obj) {
            // A change counts if the id differs or the type was not already Display, such as on
            // first use.
            endpointChanged = !Intrinsics.areEqual(this.endpointId, endpointId) || !Intrinsics.areEqual(endpointType, "Display");
            this.endpointId = endpointId;
            endpointType = "Display";
        }
        if (endpointChanged) {
            // Clearing the cache forces the next fetch to use the new endpoint; it is taken after
            // stateLock is released.
            synchronized (this) {
                cachedToken = null;
                expiresAt = 0;
            }
        }
    }
}
