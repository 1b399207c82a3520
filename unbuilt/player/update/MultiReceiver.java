/*
 * Turns system broadcasts into boolean states for a ReceiverTracker; kind 1 instead passes control
 * straight to a different target. For every other kind, the tracker's trackerType picks which pair
 * of actions it listens to: power connection and charging, battery low and okay, or device storage
 * low and ok. A matching action sets the tracker's state to true or false. Any other action, or a
 * null action, leaves the state unchanged.
 */
package player.update;

import logging.WorkLogger;

import kotlin.jvm.internal.Intrinsics;

import trackers.BatteryLevelTracker;
import trackers.ChargingTracker;
import trackers.ReceiverTracker;
import trackers.StorageTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Library branches (AppCompat's AutoNightModeManager receiver, WorkManager's
// BroadcastReceiverConstraintTracker receivers) that R8 merged into the app's MultiReceiver; the
// app's branches are in src/main/java/player/update/MultiReceiver.java.
public final class MultiReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public MultiReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // kind selects which broadcast this receiver handles and what target is.
        switch (this.kind) {
            // Kind 1 ignores both arguments and only calls the target's h method.
            case 1:
                ((androidx.fragment.app.g_2) this.target).h();
                return;
            default:
                // A null context or intent throws here for every tracker type.
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                final ReceiverTracker tracker = (ReceiverTracker) this.target;
                switch (tracker.trackerType) {
                    // Type 0: connected and CHARGING set true, disconnected and DISCHARGING set
                    // false; the string switch compares with equals, so an unknown action changes
                    // nothing.
                    case 0:
                        String action = intent.getAction();
                        if (action != null) {
                            WorkLogger logger = WorkLogger.get();
                            String tag = ChargingTracker.TAG;
                            logger.getClass();
                            switch (action) {
                                case "android.intent.action.ACTION_POWER_CONNECTED":
                                case "android.os.action.CHARGING":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                case "android.os.action.DISCHARGING":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                            }
                        }
                        break;
                    // Type 1: BATTERY_OKAY sets true and BATTERY_LOW sets false.
                    case 1:
                        if (intent.getAction() != null) {
                            WorkLogger logger2 = WorkLogger.get();
                            String tag2 = BatteryLevelTracker.TAG;
                            intent.getAction();
                            logger2.getClass();
                            String action2 = intent.getAction();
                            if (action2 != null) {
                                // The hash only picks a candidate and equals confirms it, so an
                                // action whose hash merely collides is ignored.
                                switch (action2.hashCode()) {
                                    case -1980154005:
                                        if (action2.equals("android.intent.action.BATTERY_OKAY")) {
                                            tracker.setState(Boolean.TRUE);
                                            break;
                                        }
                                        break;
                                    case 490310653:
                                        if (action2.equals("android.intent.action.BATTERY_LOW")) {
                                            tracker.setState(Boolean.FALSE);
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    // Every trackerType other than 0 and 1 is handled as storage:
                    // DEVICE_STORAGE_LOW sets false and DEVICE_STORAGE_OK sets true.
                    default:
                        if (intent.getAction() != null) {
                            WorkLogger logger3 = WorkLogger.get();
                            int storageId = StorageTracker.ID;
                            intent.getAction();
                            logger3.getClass();
                            String action3 = intent.getAction();
                            if (action3 != null) {
                                switch (action3.hashCode()) {
                                    case -1181163412:
                                        if (action3.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                                            tracker.setState(Boolean.FALSE);
                                            break;
                                        }
                                        break;
                                    case -730838620:
                                        if (action3.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                            tracker.setState(Boolean.TRUE);
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                }
                return;
        }
    }
}
