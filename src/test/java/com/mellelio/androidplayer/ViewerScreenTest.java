package com.mellelio.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import org.robolectric.RuntimeEnvironment;
import app.core.ViewerJsBridge;
import app.core.ViewerWebClient;
import com.mellelio.androidplayer.activation.ActivationActivity;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ViewerScreenTest extends PlayerTestCase {
    private ViewerActivity viewer;
    private ViewerJsBridge bridge;

    @Before
    public void openViewer() {
        PlayerApplication app = (PlayerApplication) RuntimeEnvironment.getApplication();
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // The bridge comes from the lazy value, and the same instance must be the page's
        // AndroidPlayer interface.
        bridge = (ViewerJsBridge) viewer.lazyJavascriptBridge.getValue();
    }

    private ShadowWebView web() {
        return shadowOf(viewer.webView);
    }

    @Test
    public void bridgeCallsFromThePageAct() {
        // A requested visibility of zero for the system bars means the viewer hides them.
        assertEquals(0, viewer.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        assertTrue(web().getLastLoadedUrl().startsWith("https://viewer.signage.example/Viewer.html?type=webplayer&displayId=abcdef123456"));
        assertEquals(bridge, web().getJavascriptInterface("AndroidPlayer"));
        assertEquals("abcdef123456", bridge.getDisplayId());
        bridge.setDisplayId("123456abcdef");
        // The id the page sets is stored under environment 2, the same slot the setup wrote.
        assertEquals("123456abcdef", viewer.getPlayerPreferences().getDisplayId(2));

        // The arguments staging and 3 give stored environment 1 and the host viewer-stage-3.
        bridge.setViewerEnvironment("staging", "3");
        // The reload is posted to the main looper, so it has to be idled before the URL changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, viewer.getPlayerPreferences().getViewerEnvironment());
        assertTrue(web().getLastLoadedUrl(), web().getLastLoadedUrl().startsWith("https://viewer-stage-3.signage.example/Viewer.html?type=webplayer"));

        // The interval is passed as a string in milliseconds; 1000 gives one heartbeat per second.
        bridge.setHeartbeatInterval("1000");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web().getLastEvaluatedJavascript().contains("MelleLio.Viewer.Logger.recordUptimeHeartbeat"));
        // A no-op script replaces the last evaluated one, so the check below sees only a heartbeat
        // sent after it.
        viewer.webView.evaluateJavascript("void 0", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("a heartbeat every second", web().getLastEvaluatedJavascript().contains("recordUptimeHeartbeat"));

        // An angle of 90 asks the activity for portrait orientation.
        bridge.setScreenOrientation(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        // A Chromecast turns the content instead, sized to fill the screen once turned.
        ShadowBuild.setModel("Chromecast HD");
        // With a Chromecast model, the content view is turned instead of the activity.
        bridge.setScreenOrientation(270);
        DisplayMetrics screen = viewer.getResources().getDisplayMetrics();
        assertEquals(270f, viewer.contentView.getRotation(), 0f);
        assertEquals(screen.heightPixels, viewer.contentView.getLayoutParams().width);
        // A turn of 270 swaps the sizes: the width gets the screen height and the height gets the
        // screen width.
        assertEquals(screen.widthPixels, viewer.contentView.getLayoutParams().height);
        bridge.setScreenOrientation(180);
        // A turn of 180 puts the content back to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, viewer.contentView.getLayoutParams().width);
    }

    @Test
    public void launchActivationHandsOverToActivationThroughMainActivity() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        android.content.Intent viewerIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(ViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        // The viewer finishes with result 101, and MainActivity answers 101 by starting
        // ActivationActivity.
        bridge.launchActivation();
        assertTrue(viewer.isFinishing());
        assertEquals(101, shadowOf(viewer).getResultCode());
        shadowOf(main.get()).receiveResult(viewerIntent, 101, null);
        assertEquals(ActivationActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The request is for the last loaded URL and marked as main frame, so the client treats it as
     * the viewer page.
     */
    private WebResourceRequest mainFrameRequest() {
        String url = web().getLastLoadedUrl();
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void viewerHttpErrorsAreReportedOncePerStatusUntilTheStatusChanges() {
        ViewerWebClient client = (ViewerWebClient) web().getWebViewClient();
        WebResourceRequest request = mainFrameRequest();
        client.onReceivedHttpError(viewer.webView, request, new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Collections.emptyMap(), null));
        // A second 503 in a row is not reported again; it only raises suppressedCount to 1.
        client.onReceivedHttpError(viewer.webView, request, new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Collections.emptyMap(), null));
        assertEquals(1, client.debugReporter.suppressedCount);
        assertTrue(web().getLastLoadedUrl().startsWith("file:///android_asset/network-failure.html"));
        // A new status, 502 here, is reported and resets suppressedCount to 0.
        client.onReceivedHttpError(viewer.webView, request, new WebResourceResponse("text/html", "utf-8", 502, "Bad gateway", Collections.emptyMap(), null));
        assertEquals(0, client.debugReporter.suppressedCount);
        assertEquals(Integer.valueOf(502), client.debugReporter.lastStatusCode);
    }

    @Test
    public void aGoneRendererGetsTheViewerANewWebViewOnTheViewerPage() {
        WebView gone = viewer.webView;
        ViewerWebClient client = (ViewerWebClient) web().getWebViewClient();
        // Returning true tells WebView the loss is handled; false would end the app's process.
        assertTrue(client.onRenderProcessGone(gone, new android.webkit.RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // A new WebView replaces the old one, with the same bridge and the viewer page loaded on
        // it.
        assertTrue(viewer.webView != gone);
        assertEquals(bridge, web().getJavascriptInterface("AndroidPlayer"));
        assertTrue(web().getLastLoadedUrl().startsWith("https://viewer.signage.example/Viewer.html?type=webplayer"));
    }

    @Test
    public void failedMainFrameLoadShowsTheFailurePageAndSslErrorsTheSslPage() {
        ViewerWebClient client = (ViewerWebClient) web().getWebViewClient();
        WebResourceRequest request = mainFrameRequest();
        client.onReceivedError(viewer.webView, request, new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertTrue(web().getLastLoadedUrl().startsWith("file:///android_asset/network-failure.html"));

        SslError sslError = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://viewer.signage.example/Viewer.html?type=webplayer");
        // The handler is null here; this works only while an error on the viewer page never calls
        // it.
        client.onReceivedSslError(viewer.webView, null, sslError);
        assertEquals("file:///android_asset/network-failure-ssl.html?errNo=3", web().getLastLoadedUrl());
        // Another page's certificate error is cancelled, not left waiting for an answer.
        int[] cancels = {0};
        client.onReceivedSslError(viewer.webView, new SslErrorHandler() {
            @Override public void cancel() { cancels[0]++; }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://cdn.example/a.png"));
        // An error on any other URL is cancelled exactly once.
        assertEquals(1, cancels[0]);
    }
}
