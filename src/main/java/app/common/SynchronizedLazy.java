/*
 * Thread-safe lazy holder for the result of a Kotlin function, locking on itself.
 */
package app.common;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Computes the value at most once, on the first getValue. UNINITIALIZED_VALUE.INSTANCE marks "not
 * computed yet", and the volatile field allows the unlocked fast path.
 */
public final class SynchronizedLazy implements Serializable {
    public volatile Object _value;
    public Lambda initializer;
    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = (Lambda) initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        // Because the lock is the instance itself, outside code that synchronizes on this object
        // contends with getValue.
        this.lock = this;
    }

    public final Object getValue() {
        Object value;
        Object current = this._value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        synchronized (this.lock) {
            // Re-read under the lock, because another thread may have finished computing while
            // this one waited, and computing again would run the initializer twice.
            value = this._value;
            if (value == uninitialized) {
                Lambda initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                // If the initializer throws, the sentinel stays and the initializer is kept, so
                // the next getValue tries again.
                value = ((Function0) initializer).invoke();
                this._value = value;
                // Dropping the function lets whatever it captured be garbage collected once the
                // value exists.
                this.initializer = null;
            }
        }
        return value;
    }

    public final String toString() {
        // Checks the sentinel first, so printing never triggers computation.
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
