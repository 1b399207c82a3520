/*
 * Removes a TrackerListener from a TrackerController's StateTracker as a deferred no-argument
 * function that returns Unit; every kind takes this same path.
 */
package player.update;

import constraints.TrackerController;
import constraints.TrackerListener;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import trackers.StateTracker;

// Library branch (WorkManager's ConstraintTracker.removeListener lambda) that R8 merged into the
// app's ViewerTask; the app's branches are in src/main/java/player/update/ViewerTask.java.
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
            default:
                StateTracker tracker = ((TrackerController) this.owner).tracker;
                TrackerListener listener = (TrackerListener) this.argument;
                tracker.getClass();
                // Holding the lock makes the removal and the empty check one step for all code
                // that uses the same lock. Tracking stops only when this call removed the listener
                // and it was the last one, so removing an absent listener never stops tracking.
                synchronized (tracker.lock) {
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking();
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
