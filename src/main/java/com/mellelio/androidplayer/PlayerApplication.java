/*
 * Application object that owns the Hilt application component and sets up the player process.
 * initializeDependencies pulls the logger, preferences, URL builder and worker factory out of the
 * component once; both onCreate and the WorkManager configuration call it, so either may come
 * first. onCreate then reads the environment and display id from preferences, registers the
 * resulting endpoint with the remote event logger, installs a restarting crash handler, publishes
 * the environment to SessionManager and schedules the feature-flag fetch. The viewer field links
 * the open ViewerActivity, so restart, upgrade and skip-rollout requests can reach it.
 */
package com.mellelio.androidplayer;

import app.events.PlayerEventLogger;
import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import com.mellelio.androidplayer.session.featuretoggle.FeatureFlagFetchWorker;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import app.env.UrlBuilder;

import app.core.ConstantProvider;
import app.core.ApplicationComponent;
import app.core.ProviderLambda;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;


import java.util.Collections;
import java.util.Map;

import app.common.SynchronizedLazy;


import app.system.SystemInfo;

import app.watchdog.ApplicationRestartHandler;
import app.watchdog.WatchdogAlarms;

import app.receiver.WebViewRecoveryTask;

import app.worker.WorkerFactory;

import app.error.ErrorReporter;


import app.session.SessionManager;


import app.endpoint.EndpointInfo;

import analytics.queue.EventFieldRules;

import app.bigquery.BigQueryTables;

import app.network.ConnectivityUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Lambda;

public final class PlayerApplication extends Application implements Configuration.Provider, GeneratedComponentManager {
    /**
     * Guards initializeDependencies so the component lookups and the worker factory are built only
     * on its first call.
     */
    public boolean initialized = false;
    public final ApplicationComponentManager hiltManager = new ApplicationComponentManager(new UrlBuilder(this));
    /**
     * logger, playerPreferences, viewerUrlBuilder and workerFactory stay null until
     * initializeDependencies runs. The getters below throw UninitializedPropertyAccessException if
     * read earlier.
     */
    public RemoteLogger logger;
    public PlayerPreferences playerPreferences;
    public UrlBuilder viewerUrlBuilder;
    public WorkerFactory workerFactory;
    /**
     * Built on first access by ProviderLambda kind 1. restoreCrashHandler casts its value to an
     * UncaughtExceptionHandler, so the provider must yield one.
     */
    public final SynchronizedLazy restartScheduler = new SynchronizedLazy(new ProviderLambda(this, 1));
    /**
     * Built on first access by ProviderLambda kind 0; onCreate forces it, so it exists from
     * startup on.
     */
    public final SynchronizedLazy logSink = new SynchronizedLazy(new ProviderLambda(this, 0));
    public Lambda defaultHandler = ConstantProvider.KIND_0;
    public Lambda fallbackHandler = ConstantProvider.KIND_1;
    /**
     * Run once the viewer page has loaded: puts the restart handler back as the default
     * uncaught-exception handler, in case the WebView's start replaced it.
     */
    public final Function0 restoreCrashHandler = () -> {
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) restartScheduler.getValue());
        return kotlin.Unit.INSTANCE;
    };
    /**
     * Tag for the Log.e call made when scheduleRestart could not schedule a restart.
     */
    public final String logTag = "PlayerApplication";

    public final RemoteLogger getLogger() {
        RemoteLogger logger = this.logger;
        if (logger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logger");
            throw null;
        }
        return logger;
    }

    public final PlayerPreferences getPlayerPreferences() {
        PlayerPreferences preferences = this.playerPreferences;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPreferences");
            throw null;
        }
        return preferences;
    }

    @Override
    public final Object generatedComponent() {
        // Delegates to the Hilt manager, which creates the component on first request and returns
        // the same one afterwards.
        return this.hiltManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        // Must come first, because every getter used below throws until the dependencies are set.
        initializeDependencies();
        int environment = getPlayerPreferences().getViewerEnvironment();
        String displayId = getPlayerPreferences().getDisplayId(environment);
        PlayerPreferences preferences = getPlayerPreferences();
        SharedPreferences sharedPreferences = preferences.preferences;
        String stagingKey = preferences.keyStagingEnvironmentNumber;
        // The staging version defaults to "0" both when the key is absent and when the stored
        // value is null.
        String versionFromPreferences = "0";
        String storedVersion = sharedPreferences.getString(stagingKey, "0");
        if (storedVersion != null) {
            versionFromPreferences = storedVersion;
        }
        UrlBuilder urlBuilder = this.viewerUrlBuilder;
        String environmentName = null;
        if (urlBuilder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewerUrlBuilder");
            throw null;
        }
        // Endpoint URL for this environment, staging version and display id. The same version is
        // read again below for the viewer URL.
        String endpointUrl = urlBuilder.buildUrl(environment, versionFromPreferences, displayId, false, null);
        PlayerPreferences stagingPreferences = getPlayerPreferences();
        String storedStagingVersion = stagingPreferences.preferences.getString(stagingPreferences.keyStagingEnvironmentNumber, "0");
        String version = storedStagingVersion != null ? storedStagingVersion : "0";
        RemoteLogger remoteLogger = getLogger();
        String viewerUrl = ErrorReporter.buildViewerUrl(environment, version);
        Intrinsics.checkNotNullParameter(viewerUrl, "viewerUrl");
        // environmentName stays null except for staging: environment 1, or any environment whose
        // viewer URL contains "viewer-stage-". For example, environment 0 with a stage viewer URL
        // still counts as staging.
        if (environment == 1 || StringsKt.contains(viewerUrl, "viewer-stage-", false)) {
            environmentName = "staging";
        }
        Intrinsics.checkNotNullParameter(endpointUrl, "endpointUrl");
        EndpointInfo endpointInfo = new EndpointInfo(displayId, endpointUrl, environmentName);
        PlayerEventLogger eventLogger = remoteLogger.eventLogger;
        // Validated before taking the logger's lock, so an invalid EndpointInfo fails before any
        // logger state is touched.
        EventFieldRules.validateRequired(endpointInfo);
        boolean sameEndpoint;
        synchronized (eventLogger.lock) {
            // The environment is fixed once the logger has an endpoint: if the resolved names
            // differ, this throws and onCreate aborts. The display id, by contrast, may change.
            if (!BigQueryTables.resolveEnvironment(eventLogger.endpointInfo.environment).equals(BigQueryTables.resolveEnvironment(environmentName))) {
                throw new IllegalArgumentException("environment cannot change after initialization");
            }
            // Compared before endpointInfo is replaced, so sameEndpoint reflects the previous
            // display id.
            sameEndpoint = eventLogger.endpointInfo.endpointId.equals(displayId);
            eventLogger.endpointInfo = endpointInfo;
        }
        eventLogger.tokenProvider.setEndpointId(displayId);
        // Skipped when the display id is unchanged, so the log-level config is refetched only for
        // a new endpoint.
        if (!sameEndpoint) {
            // Points the log level lookup at the new endpoint and reloads it
            eventLogger.logLevelConfig.url = StringsKt.replace("https://storage.googleapis.com/storage/v1/b/vendor-endpoint-loglevels/o/ENDPOINT_ID.json?alt=media",
                    "ENDPOINT_ID", displayId, false);
            eventLogger.logLevelConfig.refresh();
        }
        RemoteLogger crashLogger = getLogger();
        // From here on, uncaught exceptions go to an ApplicationRestartHandler built with the
        // remote logger and this application.
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationRestartHandler(crashLogger, this));
        int currentEnvironment = getPlayerPreferences().getViewerEnvironment();
        PlayerPreferences sessionPreferences = getPlayerPreferences();
        String storedSessionVersion = sessionPreferences.preferences.getString(sessionPreferences.keyStagingEnvironmentNumber, "0");
        String currentVersion = storedSessionVersion != null ? storedSessionVersion : "0";
        // Checks the environment value before publishing it and the staging version to
        // SessionManager's static fields, which ActivationActivity later reads.
        ErrorReporter.checkEnvironment(currentEnvironment, "currentViewerEnv");
        SessionManager.environment = currentEnvironment;
        SessionManager.version = currentVersion;
        // Forces creation of the lazily built log sink
        this.logSink.getValue();
        // Fetches the feature flags now and every 15 minutes; a changed set restarts the player.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("FeatureFlagFetchWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(FeatureFlagFetchWorker.class, 15L, TimeUnit.MINUTES).build());
    }

    /**
     * The first call fetches each dependency from the Hilt component and builds the URL builder
     * from SystemInfo and the worker factory; later calls skip that block.
     */
    public final void initializeDependencies() {
        if (!this.initialized) {
            this.initialized = true;
            ApplicationComponent appComponent = (ApplicationComponent) this.hiltManager.generatedComponent();
            this.logger = (RemoteLogger) appComponent.logger.get();
            this.playerPreferences = (PlayerPreferences) appComponent.playerPreferences.get();
            CoroutineScope scope = (CoroutineScope) appComponent.applicationScope.get();
            SystemInfo systemInfo = (SystemInfo) appComponent.systemInfo.get();
            Intrinsics.checkNotNullParameter(systemInfo, "systemInfo");
            this.viewerUrlBuilder = new UrlBuilder(systemInfo);
            // The factory's map is keyed by the worker's fully qualified class name, the same
            // class onCreate enqueues, and maps it to the component's scoped provider.
            Map map = Collections.singletonMap("com.mellelio.androidplayer.session.featuretoggle.FeatureFlagFetchWorker",
                    appComponent.scopedProvider);
            this.workerFactory = new WorkerFactory(map);
        }
        super.onCreate();
    }

    /**
     * Starts the restart worker and the crash-recovery alarm. Any exception from either is logged
     * under a fixed error code and counts as not scheduled.
     */
    public final void scheduleRestart() {
        boolean alarmScheduled;
        try {
            ConnectivityUtils.startRestartWorker(this);
            alarmScheduled = WatchdogAlarms.scheduleCrashRecovery(this);
        } catch (Exception e) {
            getLogger().logError("E999999999", "Failed to schedule restart", ExceptionsKt.stackTraceToString(e));
            alarmScheduled = false;
        }
        if (alarmScheduled) {
            // With the alarm set, a WebViewRecoveryTask of kind 1 is posted to the main thread
            // 1000 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new WebViewRecoveryTask(1), 1000L);
            return;
        }
        // Without an alarm, the process is kept running through keep-alive instead of waiting for
        // a restart.
        Log.e(this.logTag, "Restart was not scheduled; keeping process alive");

        Context appContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
        ConnectivityUtils.startKeepAlive(appContext);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager may request this before or after onCreate; initializing first ensures
        // workerFactory is not null here.
        initializeDependencies();
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    /** The viewer screen while it is open; the page's update and restart requests act on it. */
    public volatile ViewerActivity viewer;

    /** The page asked for a restart: the player comes back through the crash-recovery alarm. */
    public final void restart() {
        scheduleRestart();
    }

    /** The page asked for an upgrade: an update check now, past the daily limit and the rollout. */
    public final void upgrade() {
        // Passes kind 6 to ViewerProvider; does nothing when no viewer is open.
        runOnViewer(6);
    }

    /** The page set skip-rollout: the update check runs again, with the rollout draw skipped. */
    public final void skipRollout() {
        // Kind 5 is the skip-rollout counterpart of upgrade's kind 6.
        runOnViewer(5);
    }

    /**
     * Reads the volatile viewer once into a local, so the null check and the posted task use the
     * same activity even if the field changes. With no viewer open, the request is dropped.
     */
    private void runOnViewer(int task) {
        ViewerActivity activity = this.viewer;
        if (activity != null) {
            // runOnUiThread runs the task at once when already on the UI thread, otherwise queues
            // it there.
            activity.runOnUiThread(() -> new app.viewer.ViewerProvider(activity, task).invoke());
        }
    }
}
