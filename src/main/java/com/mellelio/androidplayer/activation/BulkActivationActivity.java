/*
 * Activates a display from the provisioning data carried in the launching intent. It shows a local
 * loader page in the web view, then joins Wi-Fi, checks the timezone, or registers at once,
 * depending on which fields the data holds. Timed steps are posted to the main looper as
 * ActivationTask or DispatchRunnable instances, and the shared ActivationFlags carry the timezone
 * outcome between steps. Registration builds a GET URL from the claim ID and a display name and
 * runs it on a new thread, with ActivationResultHandler receiving the result. onCreate must begin
 * with initComponent, which runs the superclass onCreate and sets up the Hilt holder that
 * onDestroy later clears.
 */
package com.mellelio.androidplayer.activation;

import app.network.ConnectivityUtils;

import app.tasks.DispatchRunnable;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import kotlin.text.StringsKt;

import app.navigation.ContextAvailableHandler;

import naming.NameProvider;

import app.session.SessionManager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.core.PlayerPreferences;

import app.http.ResponseParser;

import app.provisioning.ActivationFlags;
import app.provisioning.ActivationResultHandler;
import app.provisioning.ActivationTask;
import app.provisioning.BulkActivationCallback;
import app.provisioning.RegistrationRetries;
import app.provisioning.ProvisioningData;
import app.provisioning.WebPlayerActivity;
import app.provisioning.WifiConnectionPoller;
import app.provisioning.WifiConnector;

import app.env.UrlBuilder;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import network.HttpGetRequest;


import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class BulkActivationActivity extends WebPlayerActivity implements GeneratedComponentManager {

    public static final int FLAGS_NONE = 0;

    /**
     * Built in the constructor around this activity; checkClaimAndWait uses it to validate the
     * timezone from the provisioning data.
     */
    public final UrlBuilder timezoneHelper;
    /**
     * Both flags start false; checkClaimAndWait writes timezoneSet, and wifiReady is read by
     * buildLoaderUrl.
     */
    public final ActivationFlags claimState;

    /**
     * Left null by the constructor and not assigned in this class; registerDisplay throws
     * UninitializedPropertyAccessException if it is still null when read.
     */
    public ResponseParser responseParser;

    /**
     * Also left null here; registerDisplay reads it for the display name and throws the same way
     * if it is unset.
     */
    public NameProvider provider;

    public PlayerPreferences playerPreferences;

    /**
     * Created in onCreate, so provisionWifi must not run before onCreate.
     */
    public WifiConnector wifiHelper;
    /**
     * Set only when the intent extra is a ProvisioningData; otherwise it stays null and onCreate
     * throws at its null check.
     */
    public ProvisioningData provisioningData;
    public final RegistrationRetries retryHelper = new RegistrationRetries();

    public BulkActivationActivity() {
        super();
        // Registered in the constructor so the listener is in place before the context becomes
        // available, which happens ahead of onCreate.
        addOnContextAvailableListener(new ContextAvailableHandler(this, 5));
        this.timezoneHelper = new UrlBuilder(this);
        ActivationFlags state = new ActivationFlags();
        state.timezoneSet = false;
        state.wifiReady = false;
        this.claimState = state;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come first: it runs the superclass onCreate, and the page loads below need that
        // done.
        initComponent(savedInstanceState);
        loadPage(buildLoaderUrl());

        wifiHelper = new WifiConnector(this, new BulkActivationCallback(this, 1));

        Intent intent = getIntent();
        // Returns null when the extra is absent, which the instanceof test below treats like a
        // wrong type.
        Serializable rawData = intent.getSerializableExtra("ProvisioningData");
        if (rawData instanceof ProvisioningData) {
            provisioningData = (ProvisioningData) rawData;
        }

        getLocalClassName();

        loadPage(buildLoaderUrl());

        if (provisioningData == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provisioningData"); throw null; }
        // With an empty claim ID, no Wi-Fi, timezone or registration step runs; only a retry is
        // scheduled.
        if (provisioningData.claimId.length() == 0) {
            Log.e(
                    getLocalClassName(),
                    "No claim ID provided in USB configuration file"
            );
            // Gives "...?claimOnly=true&cid=false&error=No claim ID in USB configuration", with
            // the message appended as is.
            loadPage(buildLoaderUrl() + "&error=No claim ID in USB configuration");
            scheduleRetry();
            return;
        }

        // Wi-Fi first when the stick carries it, then the timezone, and the display is registered
        // once the network is up (ActivationTask 0); a stick with a claim alone registers at once.
        if (provisioningData.wifiSsid.length() > 0) {
            provisionWifi();
        } else if (provisioningData.timezone.length() > 0) {
            checkClaimAndWait();
        } else {
            registerDisplay(this);
        }
    }

    @JavascriptInterface
    public final void provisionWifi() {
        int networkType = ConnectivityUtils.getNetworkType(this);
        // On NETWORK_OTHER the Wi-Fi join is skipped and flow goes straight to the timezone check
        // and its delayed step.
        if (networkType == ConnectivityUtils.NETWORK_OTHER) {
            getLocalClassName();
            getLogger().flushIfDue();
            loadPage(buildLoaderUrl());
            checkClaimAndWait();
            return;
        }

        WifiConnector ssidConnector = wifiHelper;
        if (ssidConnector == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("wifiHelper"); throw null; }
        if (provisioningData == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provisioningData"); throw null; }
        // The SSID must be set before connect, which receives only the password.
        ssidConnector.ssid = provisioningData.wifiSsid;
        WifiConnector connectConnector = wifiHelper;
        if (connectConnector == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("wifiHelper"); throw null; }
        connectConnector.connect(provisioningData.wifiPassword);
        WifiConnector pollConnector = wifiHelper;
        if (pollConnector == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("wifiHelper"); throw null; }

        BulkActivationCallback callback = new BulkActivationCallback(this, 0);
        Handler handler = new Handler(Looper.getMainLooper());
        // The poller gets the same main-thread handler it is posted on, along with callback
        // variant 0.
        handler.post(new WifiConnectionPoller(pollConnector, callback, handler));
    }

    public final void checkClaimAndWait() {
        if (provisioningData == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provisioningData"); throw null; }
        String timezoneValue = provisioningData.timezone;
        // A stick without a timezone leaves the device's own.
        boolean isValid = timezoneValue.isEmpty() || timezoneHelper.isValidTimezone(timezoneValue);
        // False only when a non-empty timezone fails isValidTimezone; the delayed task sees the
        // result only through claimState.
        claimState.timezoneSet = isValid;
        long delayMillis = 5000L;
        // ActivationTask 0 runs 5000 ms later on the main thread whether or not the timezone was
        // accepted.
        new Handler(Looper.getMainLooper()).postDelayed(new ActivationTask(this, 0), delayMillis);
    }

    public final void scheduleRetry() {
        long delayMillis = 20000L;
        // Used after an empty claim ID; ActivationTask variant 1 runs 20000 ms later on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new ActivationTask(this, 1), delayMillis);
    }

    public final RegistrationRetries getRetryHelper() {
        return retryHelper;
    }

    /**
     * Static and reads every input from the activity. SessionManager.environment is read at call
     * time and passed to the result handler.
     */
    public static void registerDisplay(BulkActivationActivity activity) {
        try {
            int environment = SessionManager.environment;

            ProvisioningData data = activity.provisioningData;
            if (data == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provisioningData"); throw null; }
            String claimId = data.claimId;
            // An empty claim ID becomes null, which selects the delayed DispatchRunnable branch
            // instead of a request.
            if (!(claimId.length() > 0)) {
                claimId = null;
            }
            if (claimId != null) {
                NameProvider nameProvider = activity.provider;
                if (nameProvider == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provider"); throw null; }
                // Form encoding turns spaces into '+', so a provider name "Lobby" becomes
                // "Media+Player+Lobby". This String-charset overload declares a checked exception,
                // which the outer catch rethrows.
                String encodedName = URLEncoder.encode(
                        "Media Player ".concat(nameProvider.getName()),
                        StandardCharsets.UTF_8.toString()
                );
                activity.getLocalClassName();
                ActivationResultHandler activationResultHandler =
                        new ActivationResultHandler(activity, environment, 0);

                String baseUrl = "https://display-server.example/";
                StringBuilder urlBuilder = new StringBuilder();
                // trimEnd drops trailing slashes so exactly one slash joins the path. With claim
                // "ABC", the result ends
                // "/v2/viewer/display/ABC/register?name=Media+Player+Lobby".
                urlBuilder.append(StringsKt.trimEnd(baseUrl, new char[]{'/'}))
                        .append("/v2/viewer/display/")
                        .append(claimId)
                        .append("/register?name=")
                        .append(encodedName);
                String activationUrl = urlBuilder.toString();

                activity.getLocalClassName();
                ResponseParser responseParser = activity.responseParser;
                if (responseParser == null) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("responseParser"); throw null; }
                HttpGetRequest request = new HttpGetRequest(activationUrl);
                // The GET runs on a fresh thread per call, keeping network I/O off the main
                // thread. The handler and parser are captured before the thread starts.
                new Thread(() -> request.performGetRequest(activationResultHandler, responseParser)).start();
            } else {
                activity.getLocalClassName();
                long delayMs = 20000L;
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable scheduledTask = new DispatchRunnable(
                        activity,
                        11,
                        "ADVANCED_WITHOUT_CLAIM_ID"
                );
                // With no claim ID, DispatchRunnable code 11 with its tag runs 20000 ms later on
                // the main thread.
                handler.postDelayed(scheduledTask, delayMs);
            }
        } catch (Throwable t) {
            // rethrowUnchecked never returns; the throw only lets the compiler see that this path
            // ends.
            throw rethrowUnchecked(t);
        }
    }

    public final String buildLoaderUrl() {
        String baseUrl = "file:///android_asset/bulk-activation-loader.html?";
        // claimState.wifiReady is a boolean, so while it is false the URL ends
        // "?claimOnly=true&cid=false".
        String params = "claimOnly=true&cid=" + claimState.wifiReady;
        return baseUrl.concat(params);
    }

    /**
     * volatile so that the unlocked first check in getComponentManager sees a fully built
     * instance.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean componentManagerInjected = false;
    /**
     * Stays null unless the Application is a GeneratedComponentManager; onDestroy checks for that.
     */
    public SavedStateHandleHolder retainedHolder;

    public final void initComponent(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application app = getApplication();
        if (app instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = getComponentManager().getSavedStateHandleHolder();
            retainedHolder = holder;
            // Extras are supplied only when the holder reports itself invalid, so a holder kept
            // from earlier is left as it is.
            if (holder.isInvalid()) {
                holder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the lock is taken only while the field is null, and the second
        // check stops two threads from both creating a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared only when initComponent stored a holder.
        SavedStateHandleHolder holder = retainedHolder;
        if (holder != null) {
            holder.clear();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked throwables pass without a
        // throws clause. The cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
