/*
 * Unchecked exception carrying an HTTP status; TokenFetcher throws it and isRetryableTokenError
 * reads statusCode.
 */
package app.analytics;

import kotlin.jvm.internal.Intrinsics;

public final class HttpStatusException extends IllegalStateException {

    public final int statusCode;

    public HttpStatusException(String message, int statusCode) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.statusCode = statusCode;
    }
}
