/*
 * Base for the watchdog service. It lazily creates a Hilt service component manager and, on the
 * first onCreate, fills the service's preferences and logger fields from the application component
 * before the platform onCreate runs.
 */
package app.watchdog;

import android.app.Service;

import app.core.ApplicationComponent;
import app.core.FragmentComponentImpl;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import com.mellelio.androidplayer.watchdog.AppWatchdogService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class WatchdogServiceBase extends Service implements GeneratedComponentManager<Object> {
    public volatile ServiceComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check under the lock ensures only one manager is built.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // The injected flag makes injection happen once, even if onCreate runs again on this
        // instance.
        if (!injected) {
            injected = true;
            // Inject the watchdog service's dependencies from the application component
            WatchdogInjector injector = (WatchdogInjector) generatedComponent();
            AppWatchdogService service = (AppWatchdogService) this;
            ApplicationComponent appComponent = ((FragmentComponentImpl) injector).appComponent;
            service.playerPreferences = (PlayerPreferences) appComponent.playerPreferences.get();
            service.logger = (RemoteLogger) appComponent.logger.get();
        }
        super.onCreate();
    }
}
