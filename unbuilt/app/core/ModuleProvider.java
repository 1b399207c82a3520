package app.core;

import app.setup.SetupViewModel;
import app.status.StatusViewModel;
import k2.Provider;

/**
 * variant 0 gives SetupViewModel and 1 gives StatusViewModel, each new on every call; any other
 * value throws AssertionError.
 */
public final class ModuleProvider implements Provider {
    public final ApplicationComponent appComponent;
    public final ModuleProviderBase moduleProvider;
    public final int variant;

    public ModuleProvider(ApplicationComponent applicationComponent, ModuleProviderBase moduleProviderBase, int i) {
        this.appComponent = applicationComponent;
        this.moduleProvider = moduleProviderBase;
        this.variant = i;
    }

    @Override
    public final Object get() {
        ModuleProviderBase moduleProvider = this.moduleProvider;
        ApplicationComponent applicationComponent = this.appComponent;
        int variant = this.variant;
        if (variant != 0) {
            if (variant != 1) {
                throw new AssertionError(variant);
            }
            return new StatusViewModel(ModuleProviderBase.savedStateHandle(moduleProvider),
                    (PlayerPreferences) applicationComponent.playerPreferences.get(),
                    (RemoteLogger) applicationComponent.logger.get());
        }
        return new SetupViewModel(ModuleProviderBase.savedStateHandle(moduleProvider),
                (PlayerPreferences) applicationComponent.playerPreferences.get(),
                (RemoteLogger) applicationComponent.logger.get());
    }
}
