/*
 * Resolves every application-level binding by numeric id. get switches on the id, pulls the
 * dependencies it needs back out of the owning ApplicationComponent's cached providers, and builds
 * the object. ApplicationComponent wraps every id except 6 in DoubleCheck, so each case body
 * normally runs once per ApplicationComponent. The dependencies form a chain: player preferences
 * need the display id client, the logger and shared preferences; the logger needs the coroutine
 * scope and shared preferences; the config store, feature flags, CEC factory, response parser and
 * connection manager all need the logger. An unknown id throws AssertionError.
 */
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
import app.http.ResponseParser;
import app.flags.FeatureFlagRepository;
import app.remote.ProvisioningClient;
import app.error.ErrorReporter;
import app.state.AppState;
import app.system.SystemInfo;
import com.mellelio.androidplayer.R;
import dagger.internal.Preconditions;
import app.viewer.EventBus;
import dagger.internal.Provider;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchProvider implements Provider {
    public final ApplicationComponent appComponent;
    /**
     * Must match one of the cases below; ApplicationComponent assigns the ids 0 to 14.
     */
    public final int id;

    public SwitchProvider(ApplicationComponent applicationComponent, int id) {
        this.appComponent = applicationComponent;
        this.id = id;
    }

    @Override
    public final Object get() {
        switch (id) {
            case 0: {
                Context context = appComponent.applicationContextModule.provideContext();
                // Throws if the context module yields null, so no object is built from a missing
                // context.
                Preconditions.checkNotNullFromProvides(context);
                DisplayIdClient displayIdStore = (DisplayIdClient) appComponent.displayIdStore.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                SharedPreferences sharedPreferences = (SharedPreferences) appComponent.sharedPreferences.get();
                Intrinsics.checkNotNullParameter(displayIdStore, "displayIdStore");
                Intrinsics.checkNotNullParameter(logger, "logger");
                Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
                // All three collaborators come from cached providers, so the returned preferences
                // share the single logger and the single SharedPreferences instance.
                return new PlayerPreferences(context, sharedPreferences, displayIdStore, logger);
            }
            case 1:
                // One shared object, so the DoubleCheck wrapper only caches the same reference.
                return DisplayIdClient.INSTANCE;
            case 2: {
                ApplicationComponent applicationComponent = appComponent;
                Context context = applicationComponent.applicationContextModule.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                CoroutineScope applicationScope = (CoroutineScope) applicationComponent.applicationScope.get();
                SharedPreferences sharedPreferences = (SharedPreferences) applicationComponent.sharedPreferences.get();
                Intrinsics.checkNotNullParameter(applicationScope, "applicationScope");
                Intrinsics.checkNotNullParameter(sharedPreferences, "preferences");
                String environmentKey = context.getString(R.string.key_viewer_environment);
                Intrinsics.checkNotNullExpressionValue(environmentKey, "applicationContext.getSt\u2026g.key_viewer_environment)");
                // The stored environment name falls back to AppState's default both when the key
                // is absent and when null is stored. It is then mapped to the int code used to
                // build the viewer URL.
                String storedEnvironment = sharedPreferences.getString(environmentKey, AppState.defaultEnvironment());
                int environment = AppState.environmentFor(storedEnvironment == null ? AppState.defaultEnvironment() : storedEnvironment);
                String stagingNumberKey = context.getString(R.string.key_viewer_staging_environment_number);
                Intrinsics.checkNotNullExpressionValue(stagingNumberKey, "applicationContext\n     \u2026aging_environment_number)");
                // The staging number defaults to "0" in the same two steps.
                String storedStagingNumber = sharedPreferences.getString(stagingNumberKey, "0");
                String stagingNumber = storedStagingNumber == null ? "0" : storedStagingNumber;
                Object lock = PlayerEventLogger.LOCK;
                String viewerUrl = ErrorReporter.buildViewerUrl(environment, stagingNumber);
                Intrinsics.checkNotNullParameter(viewerUrl, "viewerUrl");
                String environmentName;
                // Staging is chosen when the environment code is 1 or the viewer URL contains
                // "viewer-stage-". Otherwise the name stays null, and resolveEnvironment later
                // receives it as is.
                if (environment != 1 && !StringsKt.contains(viewerUrl, "viewer-stage-", false)) {
                    environmentName = null;
                } else {
                    environmentName = "staging";
                }
                EndpointInfo endpointInfo = new EndpointInfo("", "", environmentName);
                // This client has 30-second connect, read and write timeouts. It is separate from
                // the id 8 client, which uses a 10 s connect and a 15 s read timeout.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.connectTimeout(30L, timeUnit);
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.readTimeout(30L, timeUnit);
                builder.writeTimeout(30L, timeUnit);
                OkHttpClient client = builder.build();
                // The event logger is a process-wide singleton, created once under the companion lock.
                PlayerEventLogger eventLogger = PlayerEventLogger.instance;
                if (eventLogger == null) {
                    synchronized (lock) {
                        // Read again inside the lock, so a thread that waited does not create a
                        // second logger after another thread has finished creating one.
                        eventLogger = PlayerEventLogger.instance;
                        if (eventLogger == null) {
                            EventFieldRules.validateRequired(endpointInfo);
                            Context applicationContext = context.getApplicationContext();
                            // The logger's scope takes the application scope's context with a
                            // SupervisorJob child of its Job. A failed logger coroutine does not
                            // cancel its siblings, and cancelling the application job also cancels
                            // the logger scope.
                            Job parentJob = (Job) applicationScope.getCoroutineContext().get((CoroutineContext.Key) Job.Key);
                            kotlinx.coroutines.CompletableJob childJob = SupervisorKt.SupervisorJob(parentJob);
                            CoroutineScope loggerScope = CoroutineScopeKt.CoroutineScope(applicationScope.getCoroutineContext().plus(childJob));
                            // Every environment-dependent choice below compares
                            // resolveEnvironment(environmentName) with "staging": token URL, store
                            // name, table references and failed-events file all switch together.
                            String tokenUrl = BigQueryTables.resolveEnvironment(environmentName).equals("staging")
                                    ? "https://services2-stage.vendor.example/bq-endpoint-logger-token"
                                    : "https://services2.vendor.example/bq-endpoint-logger-token";
                            TokenProvider tokenProvider = new TokenProvider(client, tokenUrl);
                            // Expiry and cached token start cleared, and the reset runs under the
                            // provider's own monitor.
                            synchronized (tokenProvider) {
                                tokenProvider.expiresAt = 0L;
                                tokenProvider.cachedToken = null;
                            }
                            tokenProvider.setEndpointId("");
                            Intrinsics.checkNotNull(applicationContext);
                            String storeName = BigQueryTables.resolveEnvironment(environmentName).equals("staging") ? "bq-endpoint-logger-staging"
                                    : "bq-endpoint-logger";
                            LogLevelStore logLevelStore = new LogLevelStore(applicationContext, storeName);
                            LogLevelFetcher logLevelFetcher = new LogLevelFetcher(client, logLevelStore);
                            // The store is loaded before the fetcher is used. The fetched level is
                            // cleared, and the ENDPOINT_ID marker in the URL is replaced with the
                            // same empty id given to setEndpointId.
                            logLevelStore.load();
                            logLevelFetcher.fetchedLevel = null;
                            logLevelFetcher.url = StringsKt.replace("https://storage.googleapis.com/storage/v1/b/vendor-endpoint-loglevels/o/ENDPOINT_ID.json?alt=media",
                                    "ENDPOINT_ID", "", false);
                            // The uploader gets two table references built from the same
                            // environment-chosen first argument: one with logs/eventLog and one
                            // with heartbeats/uptimeHeartbeats.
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
                            // The worker is launched in the logger scope only while the queue is
                            // not marked started. The flag is set first, so each queue launches at
                            // most one worker.
                            if (!eventQueue.started) {
                                eventQueue.started = true;
                                BuildersKt.launch(loggerScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EventQueueWorker(eventQueue, null));
                            }
                            // Published to the static field inside the lock, only after the
                            // queue's worker has been launched.
                            eventLogger = PlayerEventLogger.instance = new PlayerEventLogger(endpointInfo, logLevelFetcher, tokenProvider, uploader,
                                    eventQueue, applicationScope, loggerScope, childJob);
                        }
                    }
                }
                // Each run of this case wraps the shared event logger in a new RemoteLogger, but
                // DoubleCheck makes it run once per component.
                return new RemoteLogger(eventLogger);
            }
            case 3: {
                // A supervisor scope on the default dispatcher with no parent job, so one failed
                // child coroutine does not cancel the others.
                return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
            }
            case 4: {
                Context context = appComponent.applicationContextModule.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                // This file name is shared with other code that reads player preferences.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.mellelio.androidplayer.PlayerPreferences$Companion", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026EY, Context.MODE_PRIVATE)");
                return sharedPreferences;
            }
            case 5: {
                Context context = appComponent.applicationContextModule.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                // Needs the logger, so the first get on id 5 also builds the logger and its event
                // pipeline.
                return new ConfigStore(context, logger);
            }
            case 6:
                // Returns a new holder pointing back at this provider; ApplicationComponent caches
                // it with SingleCheck.
                return new SingletonHolder(this);
            case 7: {
                // Shares the id 8 client, not the 30-second client built inside case 2.
                OkHttpClient client = (OkHttpClient) appComponent.httpClient.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                return new FeatureFlagRepository(client, logger);
            }
            case 8: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                // Only connect (10 s) and read (15 s) timeouts are set; the write timeout keeps
                // OkHttp's default.
                builder.connectTimeout(10L, timeUnit);
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.readTimeout(15L, timeUnit);
                return builder.build();
            }
            case 9:
                return new EventBus();
            case 10: {
                // The context is fetched only for the null check; the factory receives just the
                // logger.
                Preconditions.checkNotNullFromProvides(appComponent.applicationContextModule.provideContext());
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new CecControlFactory(logger);
            }
            case 11: {
                Context context = appComponent.applicationContextModule.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                return new ProvisioningClient(context);
            }
            case 12: {
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new ResponseParser(logger);
            }
            case 13: {
                Context context = appComponent.applicationContextModule.provideContext();
                Preconditions.checkNotNullFromProvides(context);
                // Getting player preferences also forces the display id client, logger and shared
                // preferences to exist.
                PlayerPreferences playerPreferences = (PlayerPreferences) appComponent.playerPreferences.get();
                RemoteLogger logger = (RemoteLogger) appComponent.logger.get();
                Intrinsics.checkNotNullParameter(playerPreferences, "playerPreferences");
                Intrinsics.checkNotNullParameter(logger, "logger");
                return new ConnectionManager(context, playerPreferences, logger);
            }
            case 14:
                // Unlike the other cases, the context is passed on without a
                // checkNotNullFromProvides check.
                return new SystemInfo(appComponent.applicationContextModule.provideContext());
            default: {
                // An id outside 0 to 14 fails here on the first get, not when the provider is
                // constructed.
                throw new AssertionError(this.id);
            }
        }
    }
}
