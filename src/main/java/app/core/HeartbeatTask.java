/*
 * Runs the uptime heartbeat on the main thread, with index choosing the role. Index 0 sends one
 * heartbeat script to the page, and any other index is the scheduler. The scheduler posts an
 * index-0 task at once and a new scheduler after intervalMillis, so it keeps repeating.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

public final class HeartbeatTask implements Runnable {
    public final int index;
    public final HeartbeatState heartbeatState;

    public HeartbeatTask(HeartbeatState heartbeatState, int index) {
        this.index = index;
        this.heartbeatState = heartbeatState;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                HeartbeatState heartbeatState = this.heartbeatState;
                Intrinsics.checkNotNullParameter(heartbeatState, "this$0");
                // The script calls recordUptimeHeartbeat only when the viewer object and that
                // function exist, so running it before the page defines them does nothing.
                heartbeatState.jsBridge.evaluateScript("\n            if (typeof MelleLio !== \"undefined\" && MelleLio?.Viewer?.Logger?.recordUptimeHeartbeat) {\n              MelleLio.Viewer.Logger.recordUptimeHeartbeat({\n                eventApp: \"Android Player\",\n                eventAppVersion: \"11.9.1\"\n              })\n            }\n            ");
                return;
            default:
                HeartbeatState state = this.heartbeatState;
                Intrinsics.checkNotNullParameter(state, "this$0");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new HeartbeatTask(state, 0));
                // intervalMillis is read anew at each cycle, so changing it affects the next
                // delay.
                handler.postDelayed(new HeartbeatTask(state, 1), state.intervalMillis);
                return;
        }
    }
}
