// Stand-in for hilt-android (built against the AndroidX AARs, so not compiled here): only the members the app calls.
package dagger.hilt.android.internal.managers;

import android.app.Activity;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

public class ActivityComponentManager implements GeneratedComponentManager<Object> {
    public interface ActivityComponentBuilderEntryPoint {
        ActivityComponentBuilder activityComponentBuilder();
    }

    private final Activity activity;
    private final SavedStateHandleHolder savedStateHandleHolder = new SavedStateHandleHolder();
    private volatile Object component;

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            synchronized (this) {
                if (component == null) {
                    Object applicationComponent = ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
                    // Builds a new retained component for each activity here. Hilt keeps one in a
                    // ViewModel across configuration changes.
                    Object retained = ((ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint) applicationComponent)
                            .retainedComponentBuilder().savedStateHandleHolder(savedStateHandleHolder).build();
                    component = ((ActivityComponentBuilderEntryPoint) retained).activityComponentBuilder().activity(activity).build();
                }
            }
        }
        return component;
    }

    public final SavedStateHandleHolder getSavedStateHandleHolder() {
        return savedStateHandleHolder;
    }
}
