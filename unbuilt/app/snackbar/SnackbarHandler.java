/*
 * Handles messages of kind 0 carrying a SnackbarRecord, calling b(record, 2) under a_3's lock if
 * the record is still in c or d_2. A record found in neither is ignored, but the message still
 * counts as handled.
 */
package app.snackbar;

import android.os.Handler;
import android.os.Message;

public final class SnackbarHandler implements Handler.Callback {

    public final A0.i manager;

    public SnackbarHandler(A0.i handlerholder) {
        manager = handlerholder;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == 0) {
            A0.i handlerholder = manager;
            SnackbarRecord snackbarrecord = (SnackbarRecord)message.obj;
            synchronized (handlerholder.a_3) {
                if (handlerholder.c == snackbarrecord || handlerholder.d_2 == snackbarrecord)
                    handlerholder.b(snackbarrecord, 2);
                return true;
            }
        } else {
            // Returning false lets Handler's own handleMessage process other kinds.
            return false;
        }
    }
}
