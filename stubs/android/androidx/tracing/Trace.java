// Stand-in for androidx.tracing (an AndroidX AAR that androidx.startup's runner uses): only the members the app calls.
package androidx.tracing;

import android.os.Build;

public final class Trace {
    private Trace() {
    }

    /** Whether a system trace is being recorded; platform tracing can only be asked from API 29. */
    public static boolean isEnabled() {
        // Below API 29 this gives false; the library asks the platform by reflection.
        return Build.VERSION.SDK_INT >= 29 && android.os.Trace.isEnabled();
    }
}
