// Stand-in for hilt-android (built against the AndroidX AARs, so not compiled here): only the members the app calls.
package dagger.hilt.android.internal.managers;

import android.app.Service;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

public final class ServiceComponentManager implements GeneratedComponentManager<Object> {
    public interface ServiceComponentBuilderEntryPoint {
        ServiceComponentBuilder serviceComponentBuilder();
    }

    private final Service service;
    private Object component;

    public ServiceComponentManager(Service service) {
        this.service = service;
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            Object applicationComponent = ((GeneratedComponentManager<?>) service.getApplication()).generatedComponent();
            component = ((ServiceComponentBuilderEntryPoint) applicationComponent).serviceComponentBuilder().service(service).build();
        }
        return component;
    }
}
