// Stand-in for androidx.startup (an AndroidX AAR that cannot be compiled here): only the members the app calls.
package androidx.startup;

import android.content.Context;

import java.util.List;

/** A component made once at process start, after the initializers it depends on. */
public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
