/*
 * Activation screen that shows bundled HTML pages and exposes JavaScript-interface methods the
 * pages call to go back, scan for and join a Wi-Fi network, open the timezone page and set a
 * timezone. onCreate clears an invalid display id, registers the event receiver and subscribes to
 * the event bus. It then creates the Wi-Fi helper and asks the view model's display id resolver to
 * restore, provision or start manual activation, in that order. onResume and onPause register and
 * unregister the scan and connectivity receivers in pairs, and onDestroy undoes the onCreate
 * registrations. A valid timezone sets ViewerActivity's static activation flags and finishes with
 * RESULT_OK.
 */
package com.mellelio.androidplayer.activation;

import app.network.ConnectivityUtils;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import app.activation.ui.ActivationViewModel;
import app.activation.ui.ActivationStateHandler;
import app.activation.ui.ActivationResultHandler;

import app.navigation.BackPressCallback;
import app.navigation.ContextAvailableHandler;

import app.receiver.PlayerEventReceiver;

import app.viewer.EventBus;

import player.update.MultiReceiver;

import app.env.UrlBuilder;

import app.core.PlayerPreferences;

import app.provisioning.ActivationBroadcastHandler;
import app.provisioning.ActivationStateCollector;
import app.provisioning.ActivationSupplier;
import app.provisioning.WebPlayerActivity;
import app.provisioning.WifiConnectionPoller;
import app.provisioning.WifiConnector;

import app.common.SynchronizedLazy;

import app.update.ActionCallback;

import app.error.ErrorReporter;

import app.session.SessionManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import com.mellelio.androidplayer.ViewerActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.CoroutineScope;

public final class ActivationActivity extends WebPlayerActivity implements GeneratedComponentManager {
    public static final int INITIAL_VALUE;
    /**
     * Set in injectAndCreate only when the application provides Hilt components, so it may stay
     * null; clearComponentHolder checks for that.
     */
    public SavedStateHandleHolder componentHolder;
    /**
     * Created lazily in getComponentManager. It is volatile so the double-checked locking there
     * publishes a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Created in onCreate after the first page load. Every use checks it and throws
     * UninitializedPropertyAccessException if it is still null.
     */
    public WifiConnector wifiHelper;
    /**
     * eventBus and playerPreferences are not assigned in this class. onCreate and onDestroy throw
     * if they are still null when read.
     */
    public EventBus eventBus;
    public PlayerPreferences playerPreferences;

    public final Object componentLock = new Object();
    public boolean injected = false;
    /**
     * Used only to validate the id passed to setTimezone.
     */
    public final UrlBuilder timezoneHelper;
    /**
     * Also the source name under which eventListener is subscribed to the event bus.
     */
    public final String logTag;
    public final ViewModelLazy viewModelLazy;
    /**
     * Lazy, so onCreate and onDestroy get the same PlayerEventReceiver instance to register and
     * unregister.
     */
    public final SynchronizedLazy eventReceiverLazy;
    /**
     * The same instance is subscribed in onCreate and removed in onDestroy; a different object
     * would not be removed.
     */
    public final ActivationBroadcastHandler eventListener;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    public final MultiReceiver connectivityReceiver;

    static {
        INITIAL_VALUE = 0;
    }

    public ActivationActivity() {
        // Added in the constructor so the handler runs when the context becomes available. That
        // happens inside super.onCreate, before onCreate's own body.
        addOnContextAvailableListener(new ContextAvailableHandler(this, 4));
        timezoneHelper = new UrlBuilder(this);
        logTag = "ActivationActivity";
        ActivationSupplier factoryProducer = new ActivationSupplier(this, 2);
        // The view model is created on first getValue. ActivationSupplier kinds 3, 2 and 4 supply
        // the store, factory and creation extras, in ViewModelLazy's argument order.
        viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(ActivationViewModel.class), new ActivationSupplier(this, 3), factoryProducer, new ActivationSupplier(this, 4));
        ActivationSupplier receiverSupplier = new ActivationSupplier(this, 0);
        eventReceiverLazy = new SynchronizedLazy(receiverSupplier);
        eventListener = new ActivationBroadcastHandler(this, 0);
        connectivityReceiver = new MultiReceiver(2, this);
    }

    /**
     * Calls super.onCreate first, which dispatches the context-available listeners. Then, if the
     * application is a Hilt component manager, it keeps the saved-state holder and gives it the
     * default creation extras when it is not yet valid.
     */
    public final void injectAndCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = getComponentManager().getSavedStateHandleHolder();
            this.componentHolder = holder;
            if (holder.isInvalid()) {
                holder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * Runs super.onDestroy before clearing the holder. The holder is null when the application is
     * not a Hilt component manager.
     */
    public final void clearComponentHolder() {
        super.onDestroy();
        SavedStateHandleHolder componentHolder = this.componentHolder;
        if (componentHolder != null) {
            componentHolder.clear();
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @JavascriptInterface
    public final void goBack(String previous) {
        Intrinsics.checkNotNullParameter(previous, "previous");
        if (previous.equals("start")) {
            WifiConnector wifiConnector = this.wifiHelper;
            if (wifiConnector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
                throw null;
            }
            wifiConnector.registerScanReceiver();
            loadPage(getStartUrl());
            return;
        }
        if (previous.equals("wifi")) {
            WifiConnector ssidConnector = this.wifiHelper;
            if (ssidConnector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
                throw null;
            }
            String encodeSsid = ssidConnector.encodeSsid();
            WifiConnector passwordConnector = this.wifiHelper;
            if (passwordConnector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
                throw null;
            }
            loadPage("file:///android_asset/activation-wifi.html?ssid=" + encodeSsid + "&password=" + passwordConnector.password + "&error=false");
        }
    }

    @JavascriptInterface
    public final void gotoTimezoneSetting() {
        // Opens the timezone page with network=true and an empty timezones parameter.
        loadPage("file:///android_asset/activation-timezone.html?network=true&timezones=");
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory with Hilt's activity factory, so view models can be created
        // through Hilt.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run first, since super.onCreate happens here and the fields read below must be set
        // by then.
        injectAndCreate(savedInstanceState);

        PlayerPreferences playerPreferences = this.playerPreferences;
        if (playerPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPreferences");
            throw null;
        }

        // Done before the resolver below reads the stored display id.
        playerPreferences.clearInvalidDisplayId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            registerReceiver((PlayerEventReceiver) this.eventReceiverLazy.getValue(), PlayerEventReceiver.ACTION_FILTER, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver((PlayerEventReceiver) this.eventReceiverLazy.getValue(), PlayerEventReceiver.ACTION_FILTER);
        }
        EventBus bus = this.eventBus;
        if (bus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventBus");
            throw null;
        }
        bus.subscribe(this.logTag, this.eventListener);
        // When online, getStartUrl returns a fixed URL without touching wifiHelper, which is why
        // this load can come before wifiHelper exists. When offline, nothing loads here and
        // onResume loads the start page.
        if (ConnectivityUtils.isOnline(this)) {
            getLocalClassName();
            getLogger().flushIfDue();
            loadPage(getStartUrl());
        }
        // From here on, the offline branch of getStartUrl and the JavaScript Wi-Fi methods can use
        // the helper.
        this.wifiHelper = new WifiConnector(this, new ActivationBroadcastHandler(this, 1));

        // Environment published by PlayerApplication.onCreate, checked before use.
        int environment = SessionManager.environment;
        ActivationViewModel activationViewModel = getActivationViewModel();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        ErrorReporter.checkEnvironment(environment, "environment");
        // Tries each activation path in turn until one of them takes over
        CoroutineScope restoreScope = ViewModelKt.getViewModelScope(activationViewModel);
        ActivationStateHandler restoreCallback = new ActivationStateHandler(activationViewModel, 3);
        ActivationResultHandler restoreAction = new ActivationResultHandler(activationViewModel, 3);
        ActivationStateHandler restoreFailure = new ActivationStateHandler(activationViewModel, 4);
        // If restore takes over, provisioning and manual activation are not tried.
        if (!activationViewModel.displayIdResolver.tryRestore(applicationContext, restoreScope, environment, restoreCallback, restoreAction, restoreFailure)) {
            PlayerPreferences viewModelPreferences = activationViewModel.preferences;
            // If a display id is already stored for the current environment, nothing further
            // starts. Only a blank id leads on to provisioning and then manual activation.
            if (StringsKt.isBlank(viewModelPreferences.getDisplayId(viewModelPreferences.getViewerEnvironment()))) {
                CoroutineScope provisionScope = ViewModelKt.getViewModelScope(activationViewModel);
                ActivationStateHandler provisionCallback = new ActivationStateHandler(activationViewModel, 0);
                ActivationResultHandler provisionAction = new ActivationResultHandler(activationViewModel, 0);
                ActivationResultHandler provisionFailure = new ActivationResultHandler(activationViewModel, 1);
                // Manual activation is the last resort, started only when provisioning also
                // declines.
                if (!activationViewModel.displayIdResolver.tryProvision(applicationContext, provisionScope, environment, provisionCallback, provisionAction, provisionFailure)) {
                    CoroutineScope manualScope = ViewModelKt.getViewModelScope(activationViewModel);
                    ActivationStateHandler manualCallback = new ActivationStateHandler(activationViewModel, 1);
                    ActivationResultHandler manualAction = new ActivationResultHandler(activationViewModel, 2);
                    ActivationStateHandler manualFailure = new ActivationStateHandler(activationViewModel, 2);
                    activationViewModel.displayIdResolver.startManual(manualScope, environment, manualCallback, manualAction, manualFailure);
                }
            }
        }
        // Collects activation state on the activity's lifecycle scope.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivationStateCollector(this, null));
        getOnBackPressedDispatcher().addCallback(new BackPressCallback(this, 3));
    }

    @Override
    public final void onDestroy() {
        clearComponentHolder();
        getLocalClassName();

        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        wifiConnector.unregisterScanReceiver();

        unregisterReceiver((PlayerEventReceiver) this.eventReceiverLazy.getValue());
        EventBus bus = this.eventBus;
        if (bus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventBus");
            throw null;
        }

        String source = this.logTag;
        ActivationBroadcastHandler eventListener = this.eventListener;
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(eventListener, "listener");
        // Removes the listener directly, under the same bus lock that guards its listener list.
        synchronized (bus.lock) {
            bus.listeners.remove(eventListener);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        getLocalClassName();
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        wifiConnector.unregisterScanReceiver();
        unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        getLocalClassName();
        // The start page is reloaded on every resume, so it reflects the current connectivity.
        loadPage(getStartUrl());
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        wifiConnector.registerScanReceiver();

        IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        int sdkInt = Build.VERSION.SDK_INT;
        MultiReceiver connectivityReceiver = this.connectivityReceiver;
        // The early return keeps the receiver from being registered twice. API 33 and up take the
        // exported flag explicitly.
        if (sdkInt >= 33) {
            registerReceiver(connectivityReceiver, connectivityFilter, Context.RECEIVER_EXPORTED);
            return;
        }
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * An accepted timezone returns RESULT_OK and flags the viewer for a standard launch; a
     * rejected one returns RESULT_CANCELED. Either way the activity finishes.
     */
    @JavascriptInterface
    public final void setTimezone(String timezoneId) {
        Intrinsics.checkNotNullParameter(timezoneId, "timezoneId");
        // Validity is decided by timezoneHelper. The static ViewerActivity fields are set before
        // finish, so they hold when this activity ends.
        if (this.timezoneHelper.isValidTimezone(timezoneId)) {
            ViewerActivity.activationKind = "STANDARD";
            ViewerActivity.activationCompleted = true;
            setResult(RESULT_OK);
            finish();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @JavascriptInterface
    public final void setWifiPassword(String password) {
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        String encodeSsid = wifiConnector.encodeSsid();
        WifiConnector connectConnector = this.wifiHelper;
        if (connectConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }

        if (!connectConnector.connect(password)) {
            loadPage("file:///android_asset/activation-wifi.html?ssid=" + encodeSsid + "&error=true");
            return;
        }
        WifiConnector pollConnector = this.wifiHelper;
        if (pollConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        ActionCallback action = new ActionCallback(this, encodeSsid, 1);
        Handler handler = new Handler(Looper.getMainLooper());
        // The poller starts on the main thread and is given the handler it runs on; the
        // ActionCallback carries the encoded SSID.
        handler.post(new WifiConnectionPoller(pollConnector, action, handler));
    }

    @JavascriptInterface
    public final void setWifiSsid(String ssid) {
        Intrinsics.checkNotNullParameter(ssid, "ssid");
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }

        ArrayList scanResults = wifiConnector.scanResults;
        // Throws if no scan result list exists yet.
        Intrinsics.checkNotNull(scanResults);
        if (scanResults.contains(ssid)) {
            wifiConnector.ssid = ssid;
        }
        WifiConnector pageConnector = this.wifiHelper;
        if (pageConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }

        loadPage("file:///android_asset/activation-wifi.html?ssid=" + pageConnector.encodeSsid() + "&error=false");
        WifiConnector scanConnector = this.wifiHelper;
        if (scanConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        scanConnector.unregisterScanReceiver();
    }

    @JavascriptInterface
    public final void startWiFiScan() {
        getLocalClassName();
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        wifiConnector.registerScanReceiver();
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the manager exists, and the
     * second check stops two threads from each creating one.
     */
    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Online, this is the start page with network=true. Offline, it is the start page with the
     * helper's ssids appended as the "ssids" parameter, so wifiHelper must exist by then.
     */
    public final String getStartUrl() {
        if (ConnectivityUtils.isOnline(this)) {
            return "file:///android_asset/activation-start.html?network=true";
        }
        WifiConnector wifiConnector = this.wifiHelper;
        if (wifiConnector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wifiHelper");
            throw null;
        }
        return ErrorReporter.appendParam("file:///android_asset/activation-start.html", "ssids", wifiConnector.ssids);
    }

    public final ActivationViewModel getActivationViewModel() {
        // The first call creates the view model through viewModelLazy; later calls return the same
        // instance.
        return (ActivationViewModel) this.viewModelLazy.getValue();
    }
}
