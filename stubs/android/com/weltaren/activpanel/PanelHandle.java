// Stand-in for the vendor panel SDK of OPS-A boards (a device library, not available here): the handle on
// the panel's screen. It keeps the panel's blank state and records every request, oldest first, so a
// test can see what the player asked of the panel.
package com.weltaren.activpanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PanelHandle {
    /** The requests the panel received, e.g. "setBlank(true)", "isBlank()". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static boolean blank;

    /** Blanks (true) or lights (false) the panel's screen; true when the panel took the request, as it always does here. */
    public boolean setBlank(boolean blank) {
        requests.add("setBlank(" + blank + ")");
        synchronized (PanelHandle.class) {
            PanelHandle.blank = blank;
        }
        return true;
    }

    /** Whether the panel's screen is blanked. */
    public boolean isBlank() {
        requests.add("isBlank()");
        synchronized (PanelHandle.class) {
            return blank;
        }
    }
}
