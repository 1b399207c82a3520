// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
package androidx.lifecycle;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewModel {
    private final List<Closeable> closeables = new ArrayList<>();

    protected void onCleared() {
    }

    void addCloseable(Closeable closeable) {
        closeables.add(closeable);
    }

    final void clear() {
        for (Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing is best effort
            }
        }
        onCleared();
    }
}
