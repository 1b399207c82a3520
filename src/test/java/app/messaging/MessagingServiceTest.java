package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import org.robolectric.RuntimeEnvironment;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.messaging.MessagingForegroundService;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest extends PlayerTestCase {
    private PlayerApplication app;
    private ServiceController<MessagingForegroundService> service;

    @Before
    public void startService() throws Exception {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is given internet and validated capabilities before the service is
        // created, so the service starts with a usable network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // startCommand takes the flags, here 0, and the start id, here 1.
        service = Robolectric.buildService(MessagingForegroundService.class).create().startCommand(0, 1);
        // The socket opens on another thread, so this blocks for up to 20 seconds until exactly
        // one open session exists for this display.
        await("the socket", 20, () -> openSessions() == 1);
    }

    /** A service left running would reconnect during later tests. */
    @After
    public void stopService() {
        // stoppingTheServiceClosesTheSocket has already destroyed the service, so it is destroyed
        // here only if still active.
        if (MessagingForegroundService.serviceActive) {
            service.destroy();
        }
    }

    private static long openSessions() {
        List<Map<String, Object>> sessions = StandIn.sessions();
        // Only sessions of this display whose open flag is TRUE count; a missing or false flag
        // leaves a session out.
        return sessions.stream().filter(s -> "abcdef123456".equals(s.get("displayId")) && Boolean.TRUE.equals(s.get("open"))).count();
    }

    @Test
    public void pushedTopicsReachTheirHandlers() throws Exception {
        StandIn.pushTopic("abcdef123456", "launch", "{}");
        await("the launch", 10, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launched.getComponent());

        StandIn.putFile("contents/content.json", "{\"display\":{\"autostartOnBoot\":true,\"setAsScreensaver\":true,\"idleTimeBeforePlayerLaunch\":120}}".getBytes(StandardCharsets.UTF_8));
        String key = app.getPlayerPreferences().keyAutostartOnBoot;
        // The file is already in place and only the displayId differs, so nothing but that id can
        // keep the preferences unchanged.
        StandIn.pushTopic("abcdef123456", "content-json-file-update", "{\"filePath\":\"/contents/content.json\",\"displayId\":\"000000000000\"}");
        // An absence cannot be awaited, so a fixed pause gives the push time to be handled; if it
        // were shorter, the check below could pass before the push was processed.
        Thread.sleep(2000);
        assertFalse("another display's file changes nothing", app.getPlayerPreferences().preferences.contains(key));
        StandIn.pushTopic("abcdef123456", "content-json-file-update", "{\"filePath\":\"/contents/content.json\",\"displayId\":\"abcdef123456\"}");
        String delayKey = app.getPlayerPreferences().keyPlayerLaunchDelay;
        // Only the delay is awaited; the two flags below are read at once after it.
        await("the settings from content.json", 10, () -> "120".equals(app.getPlayerPreferences().preferences.getString(delayKey, null)));
        assertTrue(app.getPlayerPreferences().preferences.getBoolean(key, false));
        assertTrue(app.getPlayerPreferences().preferences.getBoolean(app.getString(com.mellelio.androidplayer.R.string.key_setasscreensaver), false));
        // A delay without the screensaver flag is stored too.
        StandIn.putFile("contents/content.json", "{\"display\":{\"idleTimeBeforePlayerLaunch\":60}}".getBytes(StandardCharsets.UTF_8));
        StandIn.pushTopic("abcdef123456", "content-json-file-update", "{\"filePath\":\"/contents/content.json\",\"displayId\":\"abcdef123456\"}");
        await("the delay alone", 10, () -> "60".equals(app.getPlayerPreferences().preferences.getString(delayKey, null)));
    }

    @Test
    public void aDroppedConnectionComesBackAfterTheBackoff() throws Exception {
        // Exactly one connection, this display's, must be dropped.
        assertEquals(1, StandIn.dropConnections("abcdef123456"));
        await("the drop noticed", 10, () -> openSessions() == 0);
        // The 70-second limit has to exceed the reconnect backoff, or this fails while the service
        // is still waiting.
        await("the reconnect", 70, () -> openSessions() == 1);
    }

    @Test
    public void stoppingTheServiceClosesTheSocket() throws Exception {
        service.destroy();
        assertFalse(MessagingForegroundService.serviceActive);
        await("the close", 10, () -> openSessions() == 0);
    }
}
