package player.update;

import com.mellelio.androidplayer.ViewerActivity;

import constraints.TrackerController;
import constraints.TrackerListener;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import kotlin.jvm.functions.Function0;

import app.update.ApkInstallFileDownloader;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import trackers.StateTracker;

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
                // Here owner is an UpdateChecker whose fields hold the activity and the logger,
                // not saved-state objects.
                UpdateChecker updateChecker = (UpdateChecker) this.owner;
                ViewerActivity viewerActivity = (ViewerActivity) updateChecker.owner;
                RemoteLogger remoteLogger = (RemoteLogger) updateChecker.savedStateRegistry;
                new ApkInstallFileDownloader(viewerActivity, (String) this.argument, remoteLogger, 1);
                break;
            case 1:
                ViewerActivity viewerActivity2 = (ViewerActivity) this.owner;
                PlayerPreferences playerPreferences = viewerActivity2.getPlayerPreferences();
                String displayId = playerPreferences.getDisplayId(playerPreferences.getViewerEnvironment());
                viewerActivity2.reportError(displayId, (String) this.argument);
                break;
            default:
                StateTracker tracker = ((TrackerController) this.owner).tracker;
                TrackerListener listener = (TrackerListener) this.argument;
                tracker.getClass();
                // Removal and the empty check share the lock so a listener added concurrently
                // cannot be lost after tracking stops.
                synchronized (tracker.lock) {
                    // Tracking stops only when this call removed the last listener; removing an
                    // unknown listener changes nothing.
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking();
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
