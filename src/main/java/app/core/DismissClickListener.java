package app.core;

import android.content.DialogInterface;

import com.mellelio.androidplayer.ViewerActivity;

/**
 * Closes the dialog on any button. The activationCompleted flag is read, but its value is not used.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean screenSaverActive = ViewerActivity.activationCompleted;
        dialog.dismiss();
    }
}
