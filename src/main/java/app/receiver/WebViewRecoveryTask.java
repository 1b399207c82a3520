/*
 * A Runnable for the shared handler that either ends the process or polls the shared webview.
 * Modes 0 and 1 call System.exit. Any other mode replaces a "Webpage not available" page with the
 * bundled network-failure page and re-posts itself as mode 2 every five seconds. Polling stops
 * when the webview is gone or throws; on API 28 and above, handler callbacks are then cleared and
 * AppState.webView is reset.
 */
package app.receiver;

import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.webkit.WebView;

import java.util.Objects;

import app.state.AppState;

/** Exits the process or recovers from a webview error, depending on the mode. */
public final class WebViewRecoveryTask implements Runnable {
  public final int mode;

  public WebViewRecoveryTask(int mode) {
    this.mode = mode;
  }

  public final void run() {
    Handler handler;
    // Modes 0 and 1 end the process; any other mode checks the webview and re-posts itself.
    switch (mode) {
      case 0:
        Process.myPid();
        System.exit(0);
        // Reached only if exit returns; the throw keeps control from falling into the next case.
        throw new RuntimeException(
            "System.exit returned normally, while it was supposed to halt JVM.");
      case 1:
        System.exit(0);
        throw new RuntimeException(
            "System.exit returned normally, while it was supposed to halt JVM.");
      default:
        WebView webView = AppState.webView;
        if (webView == null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler = AppState.handler;
            // A null token removes every pending callback and message on the shared handler, not
            // only this task's.
            handler.removeCallbacksAndMessages(null);
            AppState.webView = null;
            return;
          }
          return;
        }
        try {
          if (Objects.equals(webView.getTitle(), "Webpage not available")) {
            String url = webView.getUrl();
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/network-failure.html");
            sb.append("?");
            sb.append("");
            webView.loadUrl(sb.toString());
          }
        } catch (Exception e) {
          e.getMessage();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler = AppState.handler;
            handler.removeCallbacksAndMessages(null);
            AppState.webView = null;
            return;
          }
          return;
        }
        handler = AppState.handler;
        handler.postDelayed(new WebViewRecoveryTask(2), 5000L);
    }
  }
}
