package app.common;

import java.io.Serializable;

import z2.g_2;

/**
 * Equality and hash both delegate to the wrapped exception, so two failures match only when their
 * exceptions are equal.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        g_2.e(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Failure) {
            if (g_2.a(this.exception, ((Failure) obj).exception)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
