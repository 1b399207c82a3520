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

    public SynchronizedLazy(Function0 initializer2) {
        this.initializer = (Lambda) initializer2;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object t;
        Object t2 = this._value;
        UNINITIALIZED_VALUE bVar = UNINITIALIZED_VALUE.INSTANCE;
        if (t2 != bVar) {
            return t2;
        }
        Object obj = this.lock;
        synchronized (obj) {
            t = this._value;
            // Re-checked under the lock, so a thread that waited finds the value already set and
            // skips the initializer.
            if (t == bVar) {
                Lambda a = this.initializer;
                Intrinsics.checkNotNull(a);
                t = ((Function0) a).invoke();
                this._value = t;
                // Releasing the initializer lets whatever it captured be collected.
                this.initializer = null;
            }
        }
        return t;
    }

    public final String toString() {
        // Never triggers initialization.
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
