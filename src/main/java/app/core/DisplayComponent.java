/*
 * Serves as a Hilt view-model entry point and assembles a DisplayIdResolver from application-wide
 * singletons. The constructor builds two ModuleProvider instances, tagged 0 and 1, over the same
 * container and this component. Only the one tagged 0 is exposed through getHiltViewModelMap,
 * under the ActivationViewModel class name. createDependencies pulls each dependency from a
 * container provider, so each call gets whatever those providers return at that moment.
 */
package app.core;

import app.cec.ActivationState;
import app.config.ConfigStore;
import app.display.DisplayIdResolver;
import app.http.ResponseParser;
import app.session.DisplayIdClient;
import androidx.lifecycle.ViewModel;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import java.util.Collections;
import java.util.Map;
import javax.inject.Provider;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayComponent implements HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    public final ApplicationComponent container;
    public final ModuleProvider firstProvider;
    public final ModuleProvider secondProvider;

    public DisplayComponent(ApplicationComponent container, ActivityComponent activityComponent) {
        this.container = container;
        this.firstProvider = new ModuleProvider(container, this, 0);
        this.secondProvider = new ModuleProvider(container, this, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Hilt looks view models up by fully qualified class name, so this key must match the
        // ActivationViewModel class exactly or its provider is never found. The map holds one
        // entry and cannot be modified.
        return Collections.singletonMap("app.activation.ui.ActivationViewModel", (Provider) firstProvider);
    }

    /**
     * Builds a DisplayIdResolver from container singletons; the ActivationState is created fresh on
     * every call, so callers do not share one instance.
     */
    public static DisplayIdResolver createDependencies(DisplayComponent component) {
        ApplicationComponent container = component.container;
        PlayerPreferences preferences = (PlayerPreferences) container.playerPreferences.get();
        ResponseParser responseParser = (ResponseParser) container.responseParser.get();
        RemoteLogger remoteLogger = (RemoteLogger) container.logger.get();
        ConfigStore configStore = (ConfigStore) container.configStore.get();

        // container.logger is fetched twice, once for the resolver and once for the
        // ActivationState. Whether both are the same instance depends on how that provider is
        // scoped.
        DisplayIdClient displayIdClient = (DisplayIdClient) container.displayIdStore.get();
        RemoteLogger logger = (RemoteLogger) container.logger.get();
        // Both values are checked non-null before the ActivationState is populated, so a missing
        // binding fails here rather than inside ActivationState.
        Intrinsics.checkNotNullParameter(displayIdClient, "displayIdStore");
        Intrinsics.checkNotNullParameter(logger, "logger");

        ActivationState activationState = new ActivationState();
        activationState.displayIdClient = displayIdClient;
        activationState.logger = logger;

        return new DisplayIdResolver(preferences, responseParser, remoteLogger, configStore, activationState);
    }
}
