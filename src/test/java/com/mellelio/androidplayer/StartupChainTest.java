package com.mellelio.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import app.endpoint.EndpointInfo;
import app.events.PlayerEventLogger;
import app.watchdog.ApplicationRestartHandler;
import com.mellelio.androidplayer.network.NetworkConnectivityActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * The launcher's start of the player, screen by screen; it prints each screen it reaches and saves
 * a picture of it under target/screens/ (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupChainTest extends PlayerTestCase {

    @Test
    public void launcherChainShowsEachStartupScreenThenTheViewer() throws Exception {
        Context context = (PlayerApplication) RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume; MainActivity then starts its first screen for a
        // result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity mainShadow = shadowOf(main);

        // Fresh data, overlays not allowed: the autostart permission screen.
        Activity autostart = follow(mainShadow, AutostartPermissionActivity.class, "1-autostart");
        autostart.findViewById(R.id.btnContinue).performClick();
        // Overlays are granted only after Continue is clicked, before the result is handed back,
        // so MainActivity moves past this screen.
        ShadowSettings.setCanDrawOverlays(true);
        // Television mode and no network are both set before the answer, so they are in place for
        // MainActivity's next steps.
        shadowOf(context.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        answer(mainShadow, autostart);

        // Television UI mode: the Chromecast warning, once.
        Activity warning = follow(mainShadow, ChromecastWarningActivity.class, "2-chromecast-warning");
        warning.findViewById(R.id.btnContinue).performClick();
        answer(mainShadow, warning);

        // Offline: the network screen, which closes itself once the network is up.
        NetworkConnectivityActivity network = (NetworkConnectivityActivity) follow(mainShadow, NetworkConnectivityActivity.class, "3-network");
        // Five seconds pass while still offline; the screen has to stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("still waiting while offline", !network.isFinishing());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Ten seconds of looper time give the screen's checks time to see the Wi-Fi connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("closes once online", network.isFinishing());
        answer(mainShadow, network);

        follow(mainShadow, ViewerActivity.class, "4-viewer");

        // The Chromecast warning is shown once only.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(ViewerActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void applicationBindsLoggerToDisplayAndEnvironmentAndInstallsCrashHandler() {
        PlayerApplication app = (PlayerApplication) RuntimeEnvironment.getApplication();
        // The handler is installed when Robolectric creates the application, before this test's
        // body runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ApplicationRestartHandler);
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        // onCreate runs again after the id is stored, so the logger binds to abcdef123456.
        app.onCreate();
        EndpointInfo endpoint = PlayerEventLogger.instance.endpointInfo;
        assertEquals("abcdef123456", endpoint.endpointId);
        assertTrue(endpoint.url, endpoint.url.startsWith("https://viewer.signage.example/Viewer.html?type=webplayer&displayId=abcdef123456"));
        assertEquals(null, endpoint.environment);
        assertTrue(PlayerEventLogger.instance.logLevelConfig.url.endsWith("/o/abcdef123456.json?alt=media"));
    }

    /** The activity MainActivity started for a result next, run and shown. */
    private static Activity follow(ShadowActivity from, Class<? extends Activity> expected, String name) throws Exception {
        // This is null when MainActivity started nothing, which the next line reports by the
        // screen name.
        ShadowActivity.IntentForResult started = from.getNextStartedActivityForResult();
        assertNotNull("no screen started after " + name, started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, started.intent).setup().get();
        save(activity, name);
        return activity;
    }

    /** Hands a finished screen's result back to MainActivity, as Android does. */
    private static void answer(ShadowActivity main, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // The finished screen's own intent is passed back, so the result matches the request
        // MainActivity made.
        main.receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A Robolectric window has no real size, so the view is measured and laid out at exactly
        // 1280 by 720 before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
