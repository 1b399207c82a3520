package app.core;

import app.screens.ComponentModule;
import app.screens.ScreenInjector;
import app.session.SessionHook;
import app.storage.StorageHook;
import j2.GeneratedComponent;

/**
 * Only holds the application and activity components; it adds no bindings itself.
 */
public final class ViewerComponentImpl implements ActivityInjector, ViewerActivityInjector, ScreenInjector, ComponentModule, SessionHook, StorageHook, GeneratedComponent {
    public final ApplicationComponent appComponent;
    public final ActivityComponent activityComponent;

    public ViewerComponentImpl(ApplicationComponent applicationComponent, ActivityComponent activityComponent) {
        this.appComponent = applicationComponent;
        this.activityComponent = activityComponent;
    }
}
