package app.common;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Either element may be null. Equality compares both elements by value.
 */
public final class KeyValuePair implements Serializable {
    public final Object first;
    public final Object second;

    public KeyValuePair(Object first2, Object second2) {
        this.first = first2;
        this.second = second2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair pair = (KeyValuePair) obj;
        if (!Intrinsics.areEqual(this.first, pair.first) || !Intrinsics.areEqual(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Object first2 = this.first;
        int i = 0;
        // Hash is 31 × hash(first) + hash(second), with null as 0. For example, (null, x) hashes
        // to x's own hash.
        int hashCode = (first2 == null ? 0 : first2.hashCode()) * 31;
        Object obj = this.second;
        if (obj != null) {
            i = obj.hashCode();
        }
        return hashCode + i;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
