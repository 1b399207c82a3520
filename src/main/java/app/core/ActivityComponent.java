package app.core;

import j2.GeneratedComponent;
import k2.DoubleCheck;
import k2.Provider;

public final class ActivityComponent implements dagger.hilt.android.internal.managers.a_2, dagger.hilt.android.internal.managers.e_2, GeneratedComponent {
    public final ApplicationComponent appComponent;
    public final ActivityComponent self = this;
    public final Provider factoryProvider;

    public ActivityComponent(ApplicationComponent applicationComponent) {
        this.appComponent = applicationComponent;
        // Double-checked wrapping keeps one StorageFactory per activity component.
        this.factoryProvider = DoubleCheck.provider(new ObjectProvider());
    }
}
