package com.mellelio.androidplayer.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import app.core.PlayerPreferences;
import app.session.DisplayIdClient;
import com.mellelio.androidplayer.MainActivity;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.events.ExternalBroadcastReceiver;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import standin.StandIn;

/** The activation screen: each source of an id, refusals, remote mass activation and Wi-Fi setup. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends PlayerTestCase {
    private PlayerApplication app;
    private PlayerPreferences preferences;
    private File props;
    private File ini;

    @Before
    public void setUp() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        preferences = app.getPlayerPreferences();
        // DEVICE_PROPS must be set in the environment, or new File(null) throws
        // NullPointerException.
        props = new File(System.getenv("DEVICE_PROPS"));
        props.mkdirs();
        ini = new File(app.getExternalFilesDir(null), "mellelio.ini");
    }

    @After
    public void removeSources() {
        // Sources left behind would activate the display in the next test, so each one is deleted.
        ini.delete();
        new File(props, "debug.com.mellelio.displayid").delete();
        new File(props, "debug.com.mellelio.claimid").delete();
    }

    private ActivityController<ActivationActivity> open(Intent intent) {
        return Robolectric.buildActivity(ActivationActivity.class, intent).setup();
    }

    private String page(ActivationActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** Opens the screen, which must activate the display and close with RESULT_OK; the id stored. */
    private String activate(Intent intent) throws Exception {
        ActivityController<ActivationActivity> screen = open(intent);
        // The screen finishes on another thread, so this waits up to 20 seconds.
        await("the activation", 20, () -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        String stored = preferences.getDisplayId(2);
        screen.pause().stop().destroy();
        // The stored id is cleared, so the next source activates from an empty id.
        preferences.storeDisplayId(2, "");
        return stored;
    }

    /**
     * A claim gets a display id from the server, so the test looks the id up by claim; this throws
     * if no display has that claim.
     */
    static String registeredFor(String claimId) {
        for (Map<String, Object> display : StandIn.displays()) {
            if (claimId.equals(display.get("claimId"))) {
                return (String) display.get("displayId");
            }
        }
        // Reached only when no registered display carries this claim.
        throw new AssertionError("no display registered for " + claimId);
    }

    private void write(File file, String text) throws Exception {
        Files.writeString(file.toPath(), text);
    }

    @Test
    public void eachSourceActivatesTheDisplayAndMainActivityGoesOnToTheViewer() throws Exception {
        // The display-id provider, reached the way the viewer hands over to activation.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent viewer = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Result 101 is what the viewer returns for launchActivation, and it leads MainActivity to
        // the activation screen.
        shadowOf(main.get()).receiveResult(viewer, 101, null);
        Intent activation = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        StandIn.registerDisplay("PROVIDERID01");
        Bundle set = new Bundle();
        set.putString("display_id", "PROVIDERID01");
        // The provider holds the id before the screen opens.
        DisplayIdClient.queryForUser(app, "set", null, set);
        assertEquals("PROVIDERID01", activate(activation));
        // MainActivity starts nothing more until the activation result is handed back.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        shadowOf(main.get()).receiveResult(activation, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewerActivity.class.getName(), shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        StandIn.registerDisplay("GLOBALID0001");
        Settings.Global.putString(app.getContentResolver(), "com.mellelio.device.displayid", "GLOBALID0001");
        assertEquals("GLOBALID0001", activate(null));
        // The global setting is cleared, so the ini file below is the only source.
        Settings.Global.putString(app.getContentResolver(), "com.mellelio.device.displayid", null);

        StandIn.registerDisplay("INIDISPLAY01");
        write(ini, "display_id=INIDISPLAY01\n");
        assertEquals("INIDISPLAY01", activate(null));
        StandIn.addClaim("ini-claim");
        // This overwrites the display_id line, so only the claim remains in the file.
        write(ini, "claim_id=ini-claim\n");
        String claimed = activate(null);
        assertEquals(registeredFor("ini-claim"), claimed);
        ini.delete();

        StandIn.registerDisplay("PROPDISPLAY1");
        // The trailing newline must not end up in the id; the stored id is PROPDISPLAY1 without
        // it.
        write(new File(props, "debug.com.mellelio.displayid"), "PROPDISPLAY1\n");
        assertEquals("PROPDISPLAY1", activate(null));
        // The display id file is deleted, so the claim file is the only source left.
        new File(props, "debug.com.mellelio.displayid").delete();
        StandIn.addClaim("prop-claim");
        write(new File(props, "debug.com.mellelio.claimid"), "prop-claim\n");
        claimed = activate(null);
        assertEquals(registeredFor("prop-claim"), claimed);
    }

    @Test
    public void idsTheServerDoesNotKnowAreRefusedOnThePage() throws Exception {
        write(ini, "claim_id=unknown-claim\n");
        ActivationActivity claim = open(null).get();
        await("the refused claim", 20, () -> page(claim).contains("error="));
        // A refused claim stays on the start page, with network=true and an error parameter.
        assertTrue(page(claim), page(claim).startsWith("file:///android_asset/activation-start.html?network=true&error="));
        ini.delete();

        write(new File(props, "debug.com.mellelio.displayid"), "UNKNOWNID001\n");
        ActivationActivity display = open(null).get();
        await("the refused display id", 20, () -> page(display).contains("error="));
        // A refused display id keeps the screen open and leaves the stored id empty.
        assertFalse(display.isFinishing());
        assertEquals("", preferences.getDisplayId(2));
    }

    @Test
    public void remoteMassActivationActivatesWhileTheScreenIsOpen() throws Exception {
        ActivationActivity screen = open(null).get();
        // With no source present, the start page is shown with network=true only.
        assertEquals("file:///android_asset/activation-start.html?network=true", page(screen));
        StandIn.addClaim("remote-claim");
        Intent broadcast = new Intent("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION").putExtra("claimId", "remote-claim");
        // Delivered as Android delivers a permitted app's broadcast to the manifest receiver (Robolectric
        // would also hand an explicit broadcast to the screen's own receiver of that action).
        new ExternalBroadcastReceiver().onReceive(app, broadcast);
        // Activation happens on another thread while the screen is open, so this waits up to 20
        // seconds.
        await("the remote activation", 20, screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(registeredFor("remote-claim"), preferences.getDisplayId(2));
    }

    @Test
    public void bulkActivationBroadcastsCloseAnOpenScreen() {
        ActivationActivity completed = open(null).get();
        // The broadcast is made explicit to this app's package so the open screen gets it.
        app.sendBroadcast(new Intent("com.mellelio.androidplayer.action.ACTIVATION_COMPLETED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(completed).getResultCode());

        ActivationActivity canceled = open(null).get();
        app.sendBroadcast(new Intent("com.mellelio.androidplayer.action.ACTIVATION_CANCELED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(canceled.isFinishing());
        // A cancel closes the screen with RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());
    }

    @Test
    public void wifiPageListsScannedNetworksAndReportsTheConnection() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The screen is opened offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivationActivity screen = open(null).get();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Cafe", -85, "[ESS]"), network("Home", -40, "[WPA2-PSK-CCMP][ESS]")));
        screen.startWiFiScan();
        // The scan results reach the screen only through this broadcast, sent after startWiFiScan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The encoded network list is compared as one whole string.
        assertEquals("file:///android_asset/activation-start.html?ssids=31008SG9tZQ%3D%3D30008Q2FmZQ%3D%3D", page(screen));

        screen.setWifiSsid("Home");
        assertEquals("file:///android_asset/activation-wifi.html?ssid=Home&error=false", page(screen));
        screen.setWifiPassword("wrong");
        // With a wrong password the network does not come up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Sixty seconds pass with no network, so the Wi-Fi page shows error=true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("file:///android_asset/activation-wifi.html?ssid=Home&error=true", page(screen));
        screen.setWifiPassword("secret");
        // The correct password leads on to the timezone page, here with an empty list.
        assertEquals("file:///android_asset/activation-timezone.html?timezones=", page(screen));
    }

    private static ScanResult network(String ssid, int level, String capabilities) {
        // ScanResult fields are public, so each test network is built by setting SSID, level and
        // capabilities directly.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }
}
