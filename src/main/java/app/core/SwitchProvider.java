package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import analytics.queue.EventFieldRules;
import analytics.queue.EventQueue;
import analytics.queue.EventQueueWorker;
import app.analytics.EventUploader;
import app.analytics.TokenProvider;
import app.bigquery.BigQueryTables;
import app.cache.LogLevelStore;
import app.config.ConfigStore;
import app.device.control.CecControlFactory;
import app.session.DisplayIdClient;
import app.endpoint.EndpointInfo;
import app.events.PlayerEventLogger;
import app.logging.FailedEventStore;
import app.logging.LogLevelFetcher;
import app.messaging.ConnectionManager;
import app.modules.Keys;
import app.http.ResponseParser;
import app.flags.FeatureFlagRepository;
import app.remote.ProvisioningClient;
import app.error.ErrorReporter;
import app.state.AppState;
import app.system.SystemInfo;
import dagger.internal.Preconditions;
import app.viewer.EventBus;
import dagger.internal.Provider;
import kotlin.jvm.internal.Intrinsics;

/**
 * One provider class for many bindings, chosen by id. The ids must match the ones
 * ApplicationComponent wires up. An unknown id throws AssertionError.
 */
public final class SwitchProvider implements Provider {
    public final ApplicationComponent appComponent;
    public final int id;

    public SwitchProvider(ApplicationComponent applicationComponent, int i) {
        this.appComponent = applicationComponent;
        this.id = i;
    }

    @Override
    public final Object get() {
        switch (id) {
            case 0: {
                ApplicationComponent applicationComponent = appComponent;
                Keys appProvider = applicationComponent.appProvider;
                Context context = applicationComponent.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                DisplayIdClient displayIdStore = (DisplayIdClient) appComponent.displayIdStore.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                SharedPreferences sharedPreferences = (SharedPreferences) appComponent.sharedPreferences.get();
                Intrinsics.checkNotNullParameter(displayIdStore, "displayIdStore");
                Intrinsics.checkNotNullParameter(logger, "logger");
                Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
                return new PlayerPreferences(context, sharedPreferences, displayIdStore, logger);
            }
            case 1:
                return DisplayIdClient.INSTANCE;
            case 2: {
                ApplicationComponent applicationComponent2 = appComponent;
                Keys networkModule = applicationComponent2.networkModule;
                Context context = applicationComponent2.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                CoroutineScope applicationScope = (CoroutineScope) applicationComponent2.applicationScope.get();
                SharedPreferences sharedPreferences = (SharedPreferences) applicationComponent2.sharedPreferences.get();
                Intrinsics.checkNotNullParameter(applicationScope, "applicationScope");
                Intrinsics.checkNotNullParameter(sharedPreferences, "preferences");
                String string = context.getString(2131689543);
                Intrinsics.checkNotNullExpressionValue(string, "applicationContext.getSt\u2026g.key_viewer_environment)");
                // A missing environment falls back to the default environment, and the staging
                // number to "0".
                String string2 = sharedPreferences.getString(string, AppState.defaultEnvironment());
                int environmentFor = AppState.environmentFor(string2 == null ? AppState.defaultEnvironment() : string2);
                String string3 = context.getString(2131689544);
                Intrinsics.checkNotNullExpressionValue(string3, "applicationContext\n     \u2026aging_environment_number)");
                String string4 = sharedPreferences.getString(string3, "0");
                String stagingNumber = string4 == null ? "0" : string4;
                Object lock = PlayerEventLogger.LOCK;
                String viewerUrl = ErrorReporter.buildViewerUrl(environmentFor, stagingNumber);
                Intrinsics.checkNotNullParameter(viewerUrl, "viewerUrl");
                String environmentName;
                // Staging is chosen by environment 1 or a "viewer-stage-" host. Every other case
                // leaves the name null, which then means the production tokens, tables and files.
                if (environmentFor != 1 && !StringsKt.contains(viewerUrl, "viewer-stage-", false)) {
                    environmentName = null;
                } else {
                    environmentName = "staging";
                }
                EndpointInfo endpointInfo = new EndpointInfo("", "", environmentName);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                // 30-second connect, read and write timeouts for the event logger's HTTP client.
                builder.connectTimeout(30L, timeUnit);
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.readTimeout(30L, timeUnit);
                builder.writeTimeout(30L, timeUnit);
                OkHttpClient client = builder.build();
                // The event logger is a process-wide singleton, created once under the companion lock.
                PlayerEventLogger eventLogger = PlayerEventLogger.instance;
                if (eventLogger == null) {
                    synchronized (lock) {
                        // Checked again under the lock so two threads cannot both build the
                        // logger; later calls reuse it no matter what environment they ask for.
                        eventLogger = PlayerEventLogger.instance;
                        if (eventLogger == null) {
                            EventFieldRules.validateRequired(endpointInfo);
                            Context applicationContext = context.getApplicationContext();
                            Job parentJob = (Job) applicationScope.getCoroutineContext().get((CoroutineContext.Key) Job.Key);
                            // A child job of the application scope, so the logger's coroutines end
                            // with the application scope and can also be cancelled on their own.
                            kotlinx.coroutines.CompletableJob childJob = SupervisorKt.SupervisorJob(parentJob);
                            CoroutineScope loggerScope = CoroutineScopeKt.CoroutineScope(applicationScope.getCoroutineContext().plus(childJob));
                            String tokenUrl = BigQueryTables.resolveEnvironment(environmentName).equals("staging")
                                    ? "https://services2-stage.vendor.example/bq-endpoint-logger-token"
                                    : "https://services2.vendor.example/bq-endpoint-logger-token";
                            TokenProvider tokenProvider = new TokenProvider(client, tokenUrl);
                            synchronized (tokenProvider) {
                                // Starts with no cached token and an expiry of 0, so the first use
                                // fetches a token.
                                tokenProvider.expiresAt = 0L;
                                tokenProvider.cachedToken = null;
                            }
                            tokenProvider.setEndpointId("");
                            Intrinsics.checkNotNull(applicationContext);
                            String storeName = BigQueryTables.resolveEnvironment(environmentName).equals("staging") ? "bq-endpoint-logger-staging"
                                    : "bq-endpoint-logger";
                            LogLevelStore logLevelStore = new LogLevelStore(applicationContext, storeName);
                            LogLevelFetcher logLevelFetcher = new LogLevelFetcher(client, logLevelStore);
                            // Stored log levels are loaded before any remote fetch.
                            logLevelStore.load();
                            logLevelFetcher.fetchedLevel = null;
                            logLevelFetcher.url = StringsKt.replace("https://storage.googleapis.com/storage/v1/b/vendor-endpoint-loglevels/o/ENDPOINT_ID.json?alt=media",
                                    "ENDPOINT_ID", "", false);
                            EventUploader uploader = new EventUploader(client, tokenProvider,
                                    BigQueryTables.tableRef(BigQueryTables.resolveEnvironment(environmentName).equals("staging") ? "staging-endpoint-event-logs"
                                    : "endpoint-event-logs", "logs", "eventLog"),
                                    BigQueryTables.tableRef(BigQueryTables.resolveEnvironment(environmentName).equals("staging") ? "staging-endpoint-event-logs"
                                    : "endpoint-event-logs", "heartbeats", "uptimeHeartbeats"));
                            String failedEventsFile = BigQueryTables.resolveEnvironment(environmentName).equals("staging")
                                    ? "bq-endpoint-logger-failed-events-staging.json"
                                    : "bq-endpoint-logger-failed-events.json";
                            FailedEventStore failedEventStore = new FailedEventStore(applicationContext, failedEventsFile);
                            EventQueue eventQueue = new EventQueue(loggerScope, uploader, failedEventStore);
                            // The started flag makes sure only one queue worker is launched.
                            if (!eventQueue.started) {
                                eventQueue.started = true;
                                BuildersKt.launch(loggerScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EventQueueWorker(eventQueue, null));
                            }
                            // Published only after every part is built, so readers outside the
                            // lock never see a half-built logger.
                            eventLogger = PlayerEventLogger.instance = new PlayerEventLogger(endpointInfo, logLevelFetcher, tokenProvider, uploader,
                                    eventQueue, applicationScope, loggerScope, childJob);
                        }
                    }
                }
                return new RemoteLogger(eventLogger);
            }
            case 3: {
                Keys workerModule = appComponent.workerModule;
                return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
            }
            case 4: {
                ApplicationComponent applicationComponent4 = appComponent;
                Keys appProvider = applicationComponent4.appProvider;
                Context context2 = applicationComponent4.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(context2);
                // Mode 0 is MODE_PRIVATE; this file name is shared with other code that reads
                // player preferences.
                SharedPreferences sharedPreferences2 = context2.getSharedPreferences("com.mellelio.androidplayer.PlayerPreferences$Companion", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "context.getSharedPrefere\u2026EY, Context.MODE_PRIVATE)");
                return sharedPreferences2;
            }
            case 5: {
                ApplicationComponent applicationComponent5 = appComponent;
                Keys workerModule = applicationComponent5.workerModule;
                Context context3 = applicationComponent5.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(context3);
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new ConfigStore(context3, logger);
            }
            case 6:
                // Built through single-check, so concurrent first calls may create more than one
                // holder.
                return new SingletonHolder(this);
            case 7: {
                OkHttpClient client = (OkHttpClient) appComponent.requestConfig.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                return new FeatureFlagRepository(client, logger);
            }
            case 8: {
                Keys storageModule = appComponent.storageModule;
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                // The storage client has a shorter connect timeout (10 s) and read timeout (15 s),
                // and keeps the default write timeout.
                builder.connectTimeout(10L, timeUnit);
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.readTimeout(15L, timeUnit);
                return builder.build();
            }
            case 9:
                return new EventBus();
            case 10: {
                Preconditions.checkNotNullFromProvides(appComponent.emojiConfig.provideContext());
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new CecControlFactory(logger);
            }
            case 11: {
                Context a2 = appComponent.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(a2);
                return new ProvisioningClient(a2);
            }
            case 12: {
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new ResponseParser(logger);
            }
            case 13: {
                Context a3 = appComponent.emojiConfig.provideContext();
                Preconditions.checkNotNullFromProvides(a3);
                PlayerPreferences playerPreferences = (PlayerPreferences) appComponent.playerPreferences.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(playerPreferences, "playerPreferences");
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new ConnectionManager(a3, playerPreferences, logger);
            }
            case 14:
                return new SystemInfo(appComponent.emojiConfig.provideContext());
            default: {
                int id = this.id;
                throw new AssertionError(id);
            }
        }
    }
}
