package player.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import app.core.ViewerJsBridge;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.ViewerActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndScreenshotTest extends PlayerTestCase {
    private static final String CONFIG = "vendor-player-config/apk-rollout-configuration.json";
    /**
     * Its path matches the file put into StandIn in the download test, so the download reads those
     * bytes.
     */
    private static final String APK_URL = "https://storage.googleapis.com/vendor-player-config/player.apk";
    private ViewerActivity viewer;
    private ViewerJsBridge bridge;

    /**
     * In these tests a pct of 100 wins the rollout draw and 0 loses it.
     */
    private void rollout(String version, int pct) {
        StandIn.putFile(CONFIG, ("{\"programVersion\":\"" + version + "\",\"pct\":" + pct
                + ",\"urls\":{\"apk-manual\":\"" + APK_URL + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private void openViewer() {
        viewer = Robolectric.buildActivity(ViewerActivity.class).setup().visible().get();
        bridge = (ViewerJsBridge) viewer.lazyJavascriptBridge.getValue();
    }

    private boolean modalShown() {
        String script = shadowOf(viewer.webView).getLastEvaluatedJavascript();
        // Both conditions are needed: the updater has to be a ViewerTask and the last evaluated
        // script has to name the modal.
        return bridge.updater instanceof ViewerTask && script != null && script.contains("player-update-modal");
    }

    @Test
    public void newerVersionShowsTheModalAndTheUpdateIsDownloadedAndInstalled() throws Exception {
        rollout("11.9.2", 100);
        byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
        StandIn.putFile("vendor-player-config/player.apk", apk);
        openViewer();
        await("the update modal", 20, this::modalShown);

        // The download's target path. Archive info with the app's own package name is registered
        // for it before the install is requested.
        File downloaded = new File(viewer.getCacheDir(), "update.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = viewer.getPackageName();
        shadowOf(viewer.getPackageManager()).setPackageArchiveInfo(downloaded.getAbsolutePath(), info);
        bridge.requestPlayerUpdate();
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        PackageInstaller installer = viewer.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void olderVersionOrALostDrawShowsNothingUnlessTheRolloutIsSkipped() throws Exception {
        rollout("11.9.0", 100);
        openViewer();
        // There is nothing to await when no modal appears, so background work gets 2 s of real
        // time, then the main looper runs what it posted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(modalShown());

        rollout("11.9.2", 0);
        // A new ViewerProvider run picks up the 0 % rollout just written.
        new app.viewer.ViewerProvider(viewer, 5).invoke();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a lost draw updates nothing", modalShown());

        // Skipping the percentage must bring up the modal from the same 0 % config.
        bridge.skipRolloutPercentage();
        await("the modal after skip-rollout", 20, this::modalShown);
    }

    @Test
    public void screenshotIsPutAsJpegAndThePageHearsTheResult() throws Exception {
        openViewer();
        String url = "https://storage.googleapis.com/uploads/shot-1.jpg";
        bridge.requestScreenshot(url, "client-1");
        await("the saved call", 20, () -> "MelleLio.Viewer.Player.PlayerIntegration.sendScreenshotSaved('client-1')"
                .equals(shadowOf(viewer.webView).getLastEvaluatedJavascript()));
        byte[] jpeg = StandIn.file("uploads/shot-1.jpg");
        // JPEG data starts with the bytes FF D8.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

        // From here uploads are refused, so the page should hear sendScreenshotFailed.
        StandIn.refuseUploads(true);
        bridge.requestScreenshot("https://storage.googleapis.com/uploads/shot-2.jpg", "client-2");
        await("the failed call", 20, () -> "MelleLio.Viewer.Player.PlayerIntegration.sendScreenshotFailed('client-2')"
                .equals(shadowOf(viewer.webView).getLastEvaluatedJavascript()));
    }
}
