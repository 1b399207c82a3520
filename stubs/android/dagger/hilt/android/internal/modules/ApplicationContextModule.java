// Stand-in for hilt-android (built against the AndroidX AARs, so not compiled here): only the members the app calls.
package dagger.hilt.android.internal.modules;

import android.content.Context;

public final class ApplicationContextModule {
    private final Context applicationContext;

    public ApplicationContextModule(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context provideContext() {
        return applicationContext;
    }
}
