package app.common;

import java.io.Serializable;

import y2.a_2;

import z2.g_2;
import z2.h;

/**
 * Computes the value at most once, on the first getValue. ResponseHandler.INSTANCE marks "not
 * computed yet", and the volatile field allows the unlocked fast path.
 */
public final class SynchronizedLazy implements Serializable {
    public volatile Object _value;
    public h initializer;
    public final Object lock;

    public SynchronizedLazy(a_2 initializer2) {
        this.initializer = (h) initializer2;
        this._value = ResponseHandler.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object t;
        Object t2 = this._value;
        ResponseHandler bVar = ResponseHandler.INSTANCE;
        if (t2 != bVar) {
            return t2;
        }
        Object obj = this.lock;
        synchronized (obj) {
            t = this._value;
            // Re-checked under the lock, so a thread that waited finds the value already set and
            // skips the initializer.
            if (t == bVar) {
                h a = this.initializer;
                g_2.b(a);
                t = ((a_2) a).a();
                this._value = t;
                // Releasing the initializer lets whatever it captured be collected.
                this.initializer = null;
            }
        }
        return t;
    }

    public final String toString() {
        // Never triggers initialization.
        return this._value != ResponseHandler.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
