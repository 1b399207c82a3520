/*
 * Builds ActivationViewModel instances from a DisplayComponent's dependencies plus the application
 * graph's player preferences and remote logger.
 */
package app.core;

import app.activation.ui.ActivationViewModel;
import dagger.internal.Provider;

/**
 * variants 0 and 1 both give an ActivationViewModel, new on every call; any other value throws
 * AssertionError.
 */
public final class ModuleProvider implements Provider {
    public final ApplicationComponent appComponent;
    public final DisplayComponent displayComponent;
    public final int variant;

    public ModuleProvider(ApplicationComponent applicationComponent, DisplayComponent displayComponent, int variant) {
        this.appComponent = applicationComponent;
        this.displayComponent = displayComponent;
        this.variant = variant;
    }

    @Override
    public final Object get() {
        // createDependencies runs again on every get. Preferences and logger come from the
        // application's cached providers, so every view model built here shares those two objects.
        DisplayComponent displayComponent = this.displayComponent;
        ApplicationComponent applicationComponent = this.appComponent;
        int variant = this.variant;
        if (variant != 0) {
            if (variant != 1) {
                throw new AssertionError(variant);
            }
            return new ActivationViewModel(DisplayComponent.createDependencies(displayComponent),
                    (PlayerPreferences) applicationComponent.playerPreferences.get(),
                    (RemoteLogger) applicationComponent.logger.get());
        }
        return new ActivationViewModel(DisplayComponent.createDependencies(displayComponent),
                (PlayerPreferences) applicationComponent.playerPreferences.get(),
                (RemoteLogger) applicationComponent.logger.get());
    }
}
