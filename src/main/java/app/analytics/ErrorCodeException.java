/*
 * Unchecked exception carrying a message and a numeric code; the message must be non-null, but the
 * code may be null.
 */
package app.analytics;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorCodeException extends IllegalStateException {

    public final Integer code;

    public ErrorCodeException(String message, Integer code) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
