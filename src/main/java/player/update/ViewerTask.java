package player.update;

import com.mellelio.androidplayer.ViewerActivity;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import kotlin.jvm.functions.Function0;

import app.update.ApkInstallFileDownloader;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

/**
 * Deferred action whose owner and argument types depend on kind; it always returns Unit.
 */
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
                ViewerActivity viewerActivity = updateChecker.viewerActivity;
                RemoteLogger remoteLogger = updateChecker.remoteLogger;
                new ApkInstallFileDownloader(viewerActivity, (String) this.argument, remoteLogger, 1);
                break;
            case 1:
                ViewerActivity viewerActivity2 = (ViewerActivity) this.owner;
                PlayerPreferences playerPreferences = viewerActivity2.getPlayerPreferences();
                String displayId = playerPreferences.getDisplayId(playerPreferences.getViewerEnvironment());
                viewerActivity2.reportError(displayId, (String) this.argument);
                break;
        }
        return Unit.INSTANCE;
    }
}
