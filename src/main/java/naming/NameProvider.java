package naming;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's name for the display it registers: the name the user gave the device, else its
 * model.
 */
public final class NameProvider {
    public final Context context;

    public NameProvider(Context context) {
        this.context = context;
    }

    public final String getName() {
        String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        // A null or whitespace-only name falls back to Build.MODEL. A set name is returned
        // trimmed: " Lobby " gives "Lobby".
        return deviceName == null || deviceName.trim().isEmpty() ? Build.MODEL : deviceName.trim();
    }
}
