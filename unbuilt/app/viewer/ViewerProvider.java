/*
 * Gives the same provider class further branches: index 1 builds a status reporter, and 7 to 9
 * return the activity's status, config and session. Any other index, here including 0 and 2 to 6,
 * falls to the default and returns a new CecSettings instead of throwing.
 */
package app.viewer;

import systembars.Api26SystemBarsController;
import systembars.SystemBarsController;

import tasks.TaskScope;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import app.cec.CecSettings;
import app.cec.ScreenSaverTask;
import app.core.DisplayIdValidation;
import app.core.HeartbeatState;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.core.ViewerJsBridge;
import app.device.control.CecControlFactory;
import app.receiver.PlayerEventReceiver;
import app.receiver.WebViewRecoveryTask;
import app.watchdog.WatchdogAlarms;
import app.watchdog.WatchdogHeartbeat;

import touch.ActivityTouchListener;

import com.mellelio.androidplayer.ViewerActivity;

import status.ViewerStatusReporter;

import player.update.UpdateChecker;

import state.AppState;

import viewhost.ViewHost;

import java.util.regex.Pattern;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewerProvider extends Lambda implements Function0 {
    // Branches for parts the tree does not hold (a status reporter, config and session getters,
    // CEC settings); nothing selects them.
    public final Object invoke() {
        switch (this.index) {
            case 1: {
                return new ViewerStatusReporter(this.activity, this.activity.getLogger());
            }
            case 7: {
                return this.activity.getViewerStatus();
            }
            case 8: {
                return this.activity.getViewerConfig();
            }
            case 9: {
                return this.activity.getViewerSession();
            }
            // Unlisted indexes end here, so this variant never throws for an unknown index.
            default: {
                this.activity.getLogger();
                final Pattern pattern = DisplayIdValidation.PATTERN;
                return new CecSettings();
            }
        }
    }
}
