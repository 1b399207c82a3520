// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
package androidx.activity.contextaware;

import android.content.Context;

public interface OnContextAvailableListener {
    void onContextAvailable(Context context);
}
