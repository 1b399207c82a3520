/*
 * Pairs a callback, held weakly so the record does not keep it alive, with a duration and paused
 * flag.
 */
package app.snackbar;

import java.lang.ref.WeakReference;

public final class SnackbarRecord {

    public boolean paused;

    public final WeakReference ref;

    public int duration;

    public SnackbarRecord(int duration, ContentViewCallback callback) {
        ref = new WeakReference(callback);
        this.duration = duration;
    }
}
