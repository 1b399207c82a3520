package app.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** What the player tells the viewer page about the device it runs on. */
public final class SystemInfo {
    public final String model;
    public final String osVersion;
    public final String playerVersion;

    public SystemInfo(Context context) {
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        // A missing version becomes an empty string, so playerVersion is never null.
        this.playerVersion = version != null ? version : "";
    }
}
