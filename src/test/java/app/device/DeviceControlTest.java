package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemProperties;
import app.core.ViewerJsBridge;
import app.startup.InitializerRegistry;
import androidx.startup.InitializationProvider;
import com.mellelio.androidplayer.BasicAdminReceiver;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.ViewerActivity;
import com.weltaren.activpanel.ActivpanelInitializer;
import com.weltaren.activpanel.PanelHandle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import standin.StandIn;

/** What the page asks of the device through the bridge, and the device jobs the viewer starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest extends PlayerTestCase {
    private PlayerApplication app;
    private ViewerJsBridge bridge;

    @Before
    public void bindDisplay() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        // The id is stored before onCreate so the viewer's logging is tied to this display.
        app.onCreate();
    }

    private ViewerActivity viewer() {
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // Each viewer() call replaces bridge, so later bridge calls reach the newest viewer.
        bridge = (ViewerJsBridge) viewer.lazyJavascriptBridge.getValue();
        return viewer;
    }

    @Test
    public void displayPowerGoesToCecOrToTheOpsPanel() throws Exception {
        viewer();
        bridge.setDisplayControlConfiguration("interface=CEC");
        bridge.turnDisplayOff();
        // On CEC the off command is written to a system property and announced with the
        // CONTROLTVBYCEC broadcast.
        assertEquals("0x36", SystemProperties.get("user.cec.command"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "android.intent.action.CONTROLTVBYCEC".equals(intent.getAction())));

        // A new viewer is built after the change, so its display control sees the panel's maker
        // and model.
        ShadowBuild.setManufacturer("Promethean");
        ShadowBuild.setModel("OPS-A10");
        // requests is static; clearing it counts only this viewer's calls.
        PanelHandle.requests.clear();
        viewer();
        bridge.setDisplayControlConfiguration("interface=CEC");
        bridge.turnDisplayOff();
        // The panel is asked whether it is blank before it is blanked.
        assertEquals(Arrays.asList("isBlank()", "setBlank(true)"), PanelHandle.requests);
    }

    @Test
    public void rebootFromThePageAsksTheDeviceAdmin() {
        viewer();
        List<Object[]> calls = new ArrayList<>();
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        // The service behind DevicePolicyManager is swapped for a proxy that records each method
        // name with its first argument.
        ReflectionHelpers.setField(policy, "mService", Proxy.newProxyInstance(IDevicePolicyManager.class.getClassLoader(),
                new Class<?>[] {IDevicePolicyManager.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args[0]});
                    return null;
                }));
        bridge.requestReboot();
        assertEquals(1, calls.size());
        assertEquals("reboot", calls.get(0)[0]);
        // The reboot names the app's own admin component.
        assertEquals(new ComponentName(app, BasicAdminReceiver.class), calls.get(0)[1]);
    }

    @Test
    public void theViewerReportsItsMemory() throws Exception {
        viewer();
        // The memory report arrives as an event row in the same table as the logger's events.
        await("the memory report", 30, () -> StandIn.rows("endpoint-event-logs.logs.eventLog").stream()
                .anyMatch(row -> "player available memory".equals(row.get("eventDetails"))));
    }

    @Test
    public void theStartupProviderRunsThePanelInitializer() {
        // The singleton is cleared so the provider's startup builds a new registry.
        InitializerRegistry.sInstance = null;
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The entry is present only if the provider ran the panel initializer; a missing key would
        // give null.
        assertEquals(Boolean.FALSE, InitializerRegistry.getInstance(app).componentMap.get(ActivpanelInitializer.class));
    }
}
