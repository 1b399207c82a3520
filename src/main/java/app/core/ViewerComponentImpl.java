/*
 * Activity-level component for MainActivity. Injection sets only the activity's logger from the
 * application graph. The view-model factory hook offers ActivationViewModel and creates a
 * DisplayComponent from both parent components when one is needed.
 */
package app.core;

import com.mellelio.androidplayer.MainActivity;
import com.mellelio.androidplayer.MainActivity_GeneratedInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;
import java.util.Collections;

public final class ViewerComponentImpl implements MainActivity_GeneratedInjector, DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent {
    public final ApplicationComponent appComponent;
    public final ActivityComponent activityComponent;

    public ViewerComponentImpl(ApplicationComponent applicationComponent, ActivityComponent activityComponent) {
        this.appComponent = applicationComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        mainActivity.logger = (RemoteLogger) appComponent.logger.get();
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // The supplier runs on each request, so every call builds a new DisplayComponent. Only the
        // single listed class name is keyed as a Hilt view model.
        return new DefaultViewModelFactories.InternalFactoryFactory(
                Collections.singleton("app.activation.ui.ActivationViewModel"),
                () -> new DisplayComponent(appComponent, activityComponent));
    }
}
