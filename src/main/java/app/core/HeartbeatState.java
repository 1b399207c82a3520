/*
 * Holds the JavaScript bridge and the repeat interval, 30000 ms unless changed, that HeartbeatTask
 * reads when posting uptime heartbeats.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class HeartbeatState {
    public final ViewerJsBridge jsBridge;
    public long intervalMillis;
    public boolean enabled;

    public HeartbeatState(ViewerJsBridge bridge) {
        Intrinsics.checkNotNullParameter(bridge, "browserIntegration");
        this.jsBridge = bridge;
        this.intervalMillis = 30000L;
    }
}
