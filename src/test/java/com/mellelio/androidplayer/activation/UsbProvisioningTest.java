package com.mellelio.androidplayer.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import app.core.ViewerJsBridge;
import app.provisioning.UsbPermissionManager;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.R;
import com.mellelio.androidplayer.ViewerActivity;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;
import me.jahnen.libaums.core.UsbMassStorageDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandIn;

/** Provisioning from a USB stick, started from the viewer page, through bulk activation. */
@RunWith(RobolectricTestRunner.class)
public class UsbProvisioningTest extends PlayerTestCase {
    /**
     * A fresh TemporaryFolder per test, deleted afterwards, so no stick's files outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayerApplication app;
    private ViewerActivity viewer;
    private UsbDevice stick;

    @Before
    public void openViewer() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // The one device object that plugIn registers and that the refused-permission broadcast in
        // the dialog test carries as EXTRA_DEVICE.
        stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5581, 0, 0, 0, "SanDisk", "Cruzer", "1.00",
                new UsbConfiguration[0], "4C530001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @After
    public void pullOut() {
        UsbMassStorageDevice.detachAll();
    }

    /** Plugs in a stick whose root holds the given mellelio.ini (none when null). */
    private void plugIn(String ini, boolean permitted) throws Exception {
        // A new folder on every call, so a second plugIn in the same test never sees the first
        // one's mellelio.ini.
        File root = folder.newFolder();
        // With null the root stays empty, which the dialog test expects to end in the missing-file
        // dialog.
        if (ini != null) {
            Files.writeString(new File(root, "mellelio.ini").toPath(), ini);
        }
        UsbMassStorageDevice.attachFolder(stick, root);
        // With permitted false the stick is listed without permission, so the app has to ask and
        // then wait for the ACTION_USB_PERMISSION answer.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(stick, permitted);
    }

    /** The viewer page's call, then the bulk activation screen it opens. */
    private BulkActivationActivity provisionFromUsb() throws Exception {
        ((ViewerJsBridge) viewer.lazyJavascriptBridge.getValue()).activateFromUsb();
        // The activity starts asynchronously. peek leaves the intent queued, so the next line can
        // still take it with getNextStartedActivity.
        await("the stick's provisioning", 10, () -> shadowOf(viewer).peekNextStartedActivity() != null);
        // Built from the intent the viewer started, so the bulk screen gets that intent's extras.
        return Robolectric.buildActivity(BulkActivationActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
    }

    @Test
    public void stickWithClaimIdAndWifiRegistersTheDisplay() throws Exception {
        // The claim has to be known to StandIn before registration. The refused-claim test adds
        // none.
        StandIn.addClaim("usb-claim");
        // The timezone line names the JVM's current default, so applying it leaves the zone
        // unchanged for later tests.
        plugIn("claim_id=usb-claim\nwifi_ssid=Office\nwifi_password=secret\ntimezone=" + TimeZone.getDefault().getID() + "\n", true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // There is no active network at the start, so registration has to wait for the Wi-Fi named
        // on the stick.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BulkActivationActivity bulk = provisionFromUsb();
        // The stick's network comes up (Robolectric's Wi-Fi joins the network the app enables).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // isFinishing is true for either outcome. The result code below tells success from
        // cancellation.
        await("the registration", 20, bulk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bulk).getResultCode());
        assertEquals(ActivationTest.registeredFor("usb-claim"), app.getPlayerPreferences().getDisplayId(2));
    }

    @Test
    public void stickWithAClaimAloneRegistersTheDisplayOnce() throws Exception {
        StandIn.addClaim("claim-only-5");
        plugIn("claim_id=claim-only-5\n", true);
        BulkActivationActivity bulk = provisionFromUsb();
        await("the registration", 20, bulk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bulk).getResultCode());
        // Exactly one display carries this claim; registering it twice would make the count 2.
        assertEquals(1, StandIn.displays().stream().filter(display -> "claim-only-5".equals(display.get("claimId"))).count());
        assertEquals(ActivationTest.registeredFor("claim-only-5"), app.getPlayerPreferences().getDisplayId(2));
    }

    @Test
    public void stickWithWifiAndNoTimezoneKeepsTheDevicesTimezoneAndRegisters() throws Exception {
        StandIn.addClaim("wifi-claim");
        String timezone = TimeZone.getDefault().getID();
        // There is no timezone line, and the assertion below checks that the default zone is left
        // as it was.
        plugIn("claim_id=wifi-claim\nwifi_ssid=Office\nwifi_password=secret\n", true);
        BulkActivationActivity bulk = provisionFromUsb();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("the registration", 20, bulk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bulk).getResultCode());
        assertEquals(timezone, TimeZone.getDefault().getID());
    }

    @Test
    public void claimTheServerRefusesEndsInActivationCanceledAfterTheRetries() throws Exception {
        // No addClaim call here, so StandIn does not know this claim.
        plugIn("claim_id=unknown-claim\ntimezone=" + TimeZone.getDefault().getID() + "\n", true);
        BulkActivationActivity bulk = provisionFromUsb();
        long start = SystemClock.uptimeMillis();
        // Each pass moves looper time by 1 s and sleeps 50 ms of real time for background work.
        // The loop gives up after 120 s of uptime.
        while (!bulk.isFinishing()) {
            assertTrue("still not canceled", SystemClock.uptimeMillis() - start < 120_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // 5 s to the timezone step, 2.5 s network check, three retries 5 s apart, then 20 s.
        assertTrue(SystemClock.uptimeMillis() - start >= 42_500);
        // ACTIVATION_CANCELED has to be the last broadcast sent, not just one of them.
        assertEquals("com.mellelio.androidplayer.action.ACTIVATION_CANCELED",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bulk).getResultCode());
        assertEquals("", app.getPlayerPreferences().getDisplayId(2));
    }

    @Test
    public void stickWithoutTheFileOrRefusedPermissionShowsTheErrorDialog() throws Exception {
        plugIn(null, true);
        ((ViewerJsBridge) viewer.lazyJavascriptBridge.getValue()).activateFromUsb();
        await("the error dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title separates the missing-file case from the refused-permission case below.
        assertEquals(viewer.getString(R.string.usb_failure_title_file), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Clears the first dialog; otherwise the await below would find that dialog at once.
        ShadowAlertDialog.reset();
        plugIn("claim_id=usb-claim\n", false);
        ((ViewerJsBridge) viewer.lazyJavascriptBridge.getValue()).activateFromUsb();
        // The system's answer to the permission request: refused.
        app.sendBroadcast(new Intent(UsbPermissionManager.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, stick).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        await("the error dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(viewer.getString(R.string.usb_failure_title_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A refused permission starts no activity.
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }
}
