package app.network;

import app.core.PlayerPreferences;

/**
 * Says at boot whether the player stays down: the autostart-on-boot setting that the page
 * (setAutoStartOnBoot) and content.json (display.autostartOnBoot) write. Unset means autostart.
 */
public final class BootStateMonitor {
    public static BootStateMonitor instance;
    public final PlayerPreferences preferences;

    public BootStateMonitor(PlayerPreferences preferences) {
        this.preferences = preferences;
    }

    /** True when autostart on boot is off, so the boot neither sets the watchdog nor launches the player. */
    public boolean isAutostartDisabled() {
        // The default true makes a never-written setting mean autostart, so a fresh install starts
        // the player at boot.
        return !preferences.preferences.getBoolean(preferences.keyAutostartOnBoot, true);
    }
}
