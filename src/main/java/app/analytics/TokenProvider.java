/*
 * Holds the token cache and endpoint identity that TokenFetcher reads. The object's own monitor
 * guards cachedToken and expiresAt, and stateLock guards endpointId and endpointType.
 * setEndpointId updates the identity and, when it changed, clears the cache so the next fetch asks
 * for a new token.
 */
package app.analytics;

import java.io.IOException;
import okhttp3.OkHttpClient;

import kotlin.jvm.internal.Intrinsics;

public final class TokenProvider {
    public static final Companion Companion = new Companion();
    public String cachedToken;
    public long expiresAt;

    public final OkHttpClient httpClient;
    public final Object stateLock;

    public final String endpointUrl;

    public String endpointId;
    public String endpointType;

    public TokenProvider(OkHttpClient httpClient, String endpointUrl) {
        this.httpClient = httpClient;
        this.endpointUrl = endpointUrl;
        stateLock = new Object();
    }

    public final void setEndpointId(String endpointId) {
        boolean endpointChanged;
        synchronized (stateLock) {
            // Changed means a different id or a type other than Display, so calling again with the
            // same id keeps the cached token.
            endpointChanged = !Intrinsics.areEqual(this.endpointId, endpointId) || !Intrinsics.areEqual(endpointType, "Display");
            this.endpointId = endpointId;
            endpointType = "Display";
        }
        // The cache is cleared after stateLock is released, so the two locks are never held
        // together.
        if (endpointChanged) {
            synchronized (this) {
                cachedToken = null;
                expiresAt = 0;
            }
        }
    }

    public static final class Companion {
        /**
         * A token request is worth repeating when the network failed or the service was busy or
         * broken (429, 5xx); a refused request (other 4xx) or a bad response is not.
         */
        public static boolean isRetryableTokenError(Throwable error) {
            if (error instanceof HttpStatusException) {
                int status = ((HttpStatusException) error).statusCode;
                return status == 429 || status >= 500;
            }
            return error instanceof IOException;
        }
    }
}
