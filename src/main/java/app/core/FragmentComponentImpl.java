package app.core;

import app.commands.CommandInjector;
import app.messaging.MessagingInjector;
import app.watchdog.WatchdogInjector;
import j2.GeneratedComponent;

/**
 * Holds only the application component for the injectors it implements.
 */
public final class FragmentComponentImpl implements MessagingInjector, CommandInjector, WatchdogInjector, GeneratedComponent {
    public final ApplicationComponent appComponent;

    public FragmentComponentImpl(ApplicationComponent applicationComponent) {
        this.appComponent = applicationComponent;
    }
}
