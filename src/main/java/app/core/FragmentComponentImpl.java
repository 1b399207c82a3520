/*
 * Service-level component produced by ApplicationComponent's service builder; it keeps only the
 * application component.
 */
package app.core;

import app.watchdog.WatchdogInjector;
import dagger.hilt.internal.GeneratedComponent;

public final class FragmentComponentImpl implements WatchdogInjector, GeneratedComponent {
    public final ApplicationComponent appComponent;

    public FragmentComponentImpl(ApplicationComponent applicationComponent) {
        this.appComponent = applicationComponent;
    }
}
