/*
 * Serializable wrapper around a non-null Throwable that is compared, hashed and printed by that
 * throwable. Throwable does not override equals, so unless a subclass does, two Failures are equal
 * only when they hold the same exception instance.
 */
package app.common;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Failure) {
            if (Intrinsics.areEqual(this.exception, ((Failure) obj).exception)) {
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
