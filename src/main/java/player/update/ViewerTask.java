/*
 * Wraps one of two deferred actions as a no-argument Kotlin function, chosen by kind, with owner
 * and argument cast to the types that kind expects. Kind 0 builds an ApkInstallFileDownloader for
 * a URL, kind 1 passes a message to the activity's reportError, and any other kind does nothing.
 * Every call returns Unit.
 */
package player.update;

import com.mellelio.androidplayer.ViewerActivity;

import app.core.PlayerPreferences;

import kotlin.jvm.functions.Function0;

import app.update.ApkInstallFileDownloader;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class ViewerTask extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ViewerTask(Object owner, int kind, Object argument) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Here owner is an UpdateChecker, which holds the activity and the logger.
                UpdateChecker updateChecker = (UpdateChecker) this.owner;
                // Only the constructor call matters here: it gets the activity, the URL, the
                // logger and the value 1, and the object is not stored.
                new ApkInstallFileDownloader(updateChecker.viewerActivity, (String) this.argument, updateChecker.remoteLogger, 1);
                break;
            case 1:
                ViewerActivity activity = (ViewerActivity) this.owner;
                PlayerPreferences playerPreferences = activity.getPlayerPreferences();
                // The display id is looked up for the viewer environment currently in the
                // preferences, then passed to reportError together with the message.
                String displayId = playerPreferences.getDisplayId(playerPreferences.getViewerEnvironment());
                activity.reportError(displayId, (String) this.argument);
                break;
        }
        return Unit.INSTANCE;
    }
}
