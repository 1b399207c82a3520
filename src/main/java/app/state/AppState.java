package app.state;

import android.os.Handler;
import android.webkit.WebView;

/** Viewer environment names and their int codes: 1 is staging, 2 is production. */
public final class AppState {
    /** The viewer WebView's own looper, for work posted to the WebView (API 28 and later). */
    public static Handler handler;
    public static WebView webView;

    private AppState() {
    }

    public static String defaultEnvironment() {
        return "production";
    }

    public static int environmentFor(String name) {
        // Only "stage" and "staging", in any case, give 1 (so "STAGE" gives 1). Every other name,
        // "production" or unknown, gives 2.
        return name.equalsIgnoreCase("stage") || name.equalsIgnoreCase("staging") ? 1 : 2;
    }
}
