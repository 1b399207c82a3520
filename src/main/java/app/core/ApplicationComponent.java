/*
 * Root dependency graph for the app. The constructor stores the context module and key modules,
 * then wraps one SwitchProvider per binding id in a caching provider, so each binding is built on
 * its first get and reused after that. SwitchProvider reads these fields back to resolve
 * dependencies; for example, the logger case pulls applicationScope and sharedPreferences. The
 * retained builder yields an ActivityComponent and the service builder yields a
 * FragmentComponentImpl, and both hold this instance. Because no get runs during construction, the
 * order in which the fields are assigned does not matter.
 */
package app.core;

import app.boot.BootInjector;
import app.modules.Keys;
import app.player.PlayerInjector;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

public final class ApplicationComponent implements BootInjector, PlayerInjector,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
    public final Provider applicationScope;
    public final Provider featureFlagRepository;
    public final Provider responseParser;
    public final Provider displayIdStore;
    public final Provider displayControlFactory;
    /**
     * Supplies the application Context to every SwitchProvider case that needs one.
     */
    public final ApplicationContextModule applicationContextModule;
    public final Provider logger;
    public final Provider provisioningClient;
    public final Provider playerPreferences;
    public final Provider httpClient;
    public final Provider scopedProvider;
    public final Provider sharedPreferences;
    public final Provider configStore;
    public final Provider systemInfo;
    public final Provider eventBus;
    public final Provider connectionManager;
    public final Keys appProvider;
    public final Keys networkModule;
    public final Keys storageModule;
    public final Keys workerModule;
    public final ApplicationComponent selfComponent = this;

    public ApplicationComponent(ApplicationContextModule appContextModule, Keys networkModule, Keys storageModule, Keys appProvider, Keys workerModule) {
        this.appProvider = appProvider;
        this.applicationContextModule = appContextModule;
        this.networkModule = networkModule;
        this.workerModule = workerModule;
        this.storageModule = storageModule;
        // Ids map to the cases in SwitchProvider.get: 0 player preferences, 1 display id client, 2
        // remote logger, 3 coroutine scope, 4 shared preferences, 5 config store, 6 holder, 7
        // feature flags, 8 HTTP client, 9 event bus, 10 CEC control factory, 11 provisioning, 12
        // response parser, 13 connection manager, 14 system info. If an id here changes without
        // the matching case, the casts at the call sites fail.
        this.displayIdStore = DoubleCheck.provider(new SwitchProvider(this, 1));
        this.applicationScope = DoubleCheck.provider(new SwitchProvider(this, 3));
        this.sharedPreferences = DoubleCheck.provider(new SwitchProvider(this, 4));
        this.logger = DoubleCheck.provider(new SwitchProvider(this, 2));
        this.playerPreferences = DoubleCheck.provider(new SwitchProvider(this, 0));
        this.configStore = DoubleCheck.provider(new SwitchProvider(this, 5));
        this.httpClient = DoubleCheck.provider(new SwitchProvider(this, 8));
        this.featureFlagRepository = DoubleCheck.provider(new SwitchProvider(this, 7));
        SwitchProvider holderProvider = new SwitchProvider(this, 6);
        // SingleCheck caches the first result with plain lazy initialization and no lock, unlike
        // the DoubleCheck wrappers used for every other binding here.
        this.scopedProvider = SingleCheck.provider(holderProvider);
        this.eventBus = DoubleCheck.provider(new SwitchProvider(this, 9));
        this.displayControlFactory = DoubleCheck.provider(new SwitchProvider(this, 10));
        this.provisioningClient = DoubleCheck.provider(new SwitchProvider(this, 11));
        this.responseParser = DoubleCheck.provider(new SwitchProvider(this, 12));
        this.connectionManager = DoubleCheck.provider(new SwitchProvider(this, 13));
        this.systemInfo = DoubleCheck.provider(new SwitchProvider(this, 14));
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
                return this;
            }

            @Override
            public Object build() {
                // Every build call creates a fresh ActivityComponent, and each has its own
                // retained lifecycle provider.
                return new ActivityComponent(ApplicationComponent.this);
            }
        };
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponentBuilder() {
            @Override
            public ServiceComponentBuilder service(android.app.Service service) {
                return this;
            }

            @Override
            public Object build() {
                // Service components are FragmentComponentImpl instances that keep only this
                // application component.
                return new FragmentComponentImpl(ApplicationComponent.this);
            }
        };
    }
}
