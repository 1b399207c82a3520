/*
 * Activity-retained component built by ApplicationComponent's retained builder. It keeps the
 * application component and a cached retained-lifecycle provider, and its builder produces a
 * ViewerComponentImpl tied to both components.
 */
package app.core;

import android.app.Activity;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityComponent implements ActivityComponentManager.ActivityComponentBuilderEntryPoint, GeneratedComponent {
    public final ApplicationComponent appComponent;
    public final ActivityComponent self = this;
    /**
     * Wrapped once in the constructor, so every get on this component returns the same
     * RetainedLifecycleImpl.
     */
    public final Provider retainedLifecycleProvider;

    public ActivityComponent(ApplicationComponent applicationComponent) {
        this.appComponent = applicationComponent;
        // Double-checked wrapping keeps one RetainedLifecycleImpl per activity component.
        this.retainedLifecycleProvider = DoubleCheck.provider(new ObjectProvider());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilder() {
            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                return this;
            }

            @Override
            public Object build() {
                // Each build call makes a new ViewerComponentImpl that shares this component and
                // its application component.
                return new ViewerComponentImpl(appComponent, ActivityComponent.this);
            }
        };
    }
}
