// Stand-in for hilt-android (built against the AndroidX AARs, so not compiled here): only the members the app calls.
package dagger.hilt.android.internal.lifecycle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;
import java.util.Set;

public final class DefaultViewModelFactories {
    private DefaultViewModelFactories() {
    }

    public interface ActivityEntryPoint {
        InternalFactoryFactory getHiltInternalFactoryFactory();
    }

    public static final class InternalFactoryFactory {
        private final Set<String> keySet;
        private final ViewModelComponentBuilder viewModelComponentBuilder;

        public InternalFactoryFactory(Set<String> keySet, ViewModelComponentBuilder viewModelComponentBuilder) {
            this.keySet = keySet;
            this.viewModelComponentBuilder = viewModelComponentBuilder;
        }

        ViewModelProvider.Factory fromActivity(ViewModelProvider.Factory delegateFactory) {
            return new HiltViewModelFactory(keySet, delegateFactory, viewModelComponentBuilder);
        }
    }

    public static ViewModelProvider.Factory getActivityFactory(ComponentActivity activity, ViewModelProvider.Factory delegateFactory) {
        Object component = ((GeneratedComponentManager<?>) activity).generatedComponent();
        return ((ActivityEntryPoint) component).getHiltInternalFactoryFactory().fromActivity(delegateFactory);
    }
}
