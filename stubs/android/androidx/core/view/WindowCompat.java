// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
package androidx.core.view;

import android.os.Build;
import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // Below API 30 this stub does nothing, while WindowCompat sets the decor view's layout
        // flags instead.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        }
    }
}
