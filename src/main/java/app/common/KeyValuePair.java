/*
 * Serializable, immutable pair of two nullable values, with value-based equality, a combined hash
 * and a "(first, second)" string.
 */
package app.common;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class KeyValuePair implements Serializable {
    public final Object first;
    public final Object second;

    public KeyValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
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
        Object first = this.first;
        int secondHash = 0;
        // Hash is 31 times the first element's hash plus the second's, with nulls counting 0.
        // Example: (null, "a") hashes to 0 * 31 + 97 = 97, consistent with equals comparing both
        // elements.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return hashCode + secondHash;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
