package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.events.ExternalBroadcastReceiver;
import com.mellelio.androidplayer.messaging.MessagingForegroundService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import standin.StandIn;

/** Broadcasts from other apps and pushes, with the viewer open. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBroadcastsTest extends PlayerTestCase {
    private static final String STOP_MESSAGING = "com.mellelio.androidplayer.STOP_MESSAGING_SERVICE";
    private PlayerApplication app;
    private org.robolectric.android.controller.ActivityController<ViewerActivity> viewer;

    @Before
    public void openViewer() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        viewer = Robolectric.buildActivity(ViewerActivity.class).setup();
    }

    /**
     * Runs the main looper so the receivers run, then returns the next started activity, or null
     * if none was started.
     */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wakeUpBroadcastAndWakeUpPushBringTheViewerToTheFront() {
        // setPackage makes the broadcast explicit to this app's package.
        Intent started = broadcast(new Intent("com.mellelio.androidplayer.WAKEUP_DISPLAY").setPackage(app.getPackageName()));
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        // The existing viewer is brought forward by reordering, not started again.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        assertNull("other pushes start nothing", broadcast(new Intent("pushy.me").putExtra("message", "REFRESH")));
        // The viewer is resumed after setup, so a WAKEUP push starts nothing until it is paused.
        assertNull("the awake viewer is left be", broadcast(new Intent("pushy.me").putExtra("message", "WAKEUP")));
        viewer.pause();
        started = broadcast(new Intent("pushy.me").putExtra("message", "WAKEUP"));
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        // A wake-up from a push is marked with started_for_alert; the broadcast above is not
        // checked for it.
        assertTrue(started.getBooleanExtra("started_for_alert", false));
    }

    @Test
    public void stopMessagingBroadcastWithItsConfirmationStopsTheServiceAndClosesTheSocket() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // This uses the same validated internet network as MessagingServiceTest, so the service
        // can connect.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Robolectric.buildService(MessagingForegroundService.class).create().startCommand(0, 1);
        await("the socket", 20, () -> openSessions() == 1);

        // Another app's broadcast reaches the exported receiver of the manifest, which takes it
        // only from apps holding a signature permission.
        ComponentName receiver = new ComponentName(app, ExternalBroadcastReceiver.class);
        // The permission is read from the receiver's manifest entry, so removing it there fails
        // this test.
        String permission = app.getPackageManager().getReceiverInfo(receiver, 0).permission;
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
        ExternalBroadcastReceiver external = new ExternalBroadcastReceiver();
        external.onReceive(app, new Intent(STOP_MESSAGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the extra confirm set to stop_messaging_service, no service is stopped.
        assertNull("no stop without the confirmation", shadowOf(app).getNextStoppedService());
        external.onReceive(app, new Intent(STOP_MESSAGING).putExtra("confirm", "stop_messaging_service"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessagingForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        await("the close", 10, () -> openSessions() == 0);
    }

    private static long openSessions() {
        // Unlike MessagingServiceTest, open sessions of any display count here.
        return StandIn.sessions().stream().filter(s -> Boolean.TRUE.equals(s.get("open"))).count();
    }
}
