package app.common;

import android.content.Context;
import app.core.PlayerPreferences;

/**
 * The watchdog's decision on the player UI: STALE when an activated player's viewer has not
 * beaten for longer than the relaunch alarm's 45 s (or never beat since the watchdog started that
 * long ago), FRESH otherwise.
 */
public final class HandlerHolder {
    public static final int FRESH = 0;
    public static final int STALE = 1;
    public static final long STALE_AFTER_MS = 45_000L;

    public final Context context;
    public final PlayerPreferences playerPreferences;

    public HandlerHolder(Context context, PlayerPreferences playerPreferences) {
        this.context = context;
        this.playerPreferences = playerPreferences;
    }

    public int decide(long watchdogStartMs) {
        String displayId = playerPreferences.getDisplayId(playerPreferences.getViewerEnvironment());
        // A player that is not activated (empty display id) never counts as stale.
        if (displayId.isEmpty()) {
            return FRESH;
        }
        long lastHeartbeat = context.getApplicationContext().getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE)
                .getLong("last_heartbeat_ms", 0L);
        // The later of the two times counts, so an old heartbeat cannot trip the check early. For
        // example, last beat 0 and watchdog start at 100000 ms make it stale from 145001 ms.
        long since = Math.max(lastHeartbeat, watchdogStartMs);
        return System.currentTimeMillis() - since > STALE_AFTER_MS ? STALE : FRESH;
    }
}
