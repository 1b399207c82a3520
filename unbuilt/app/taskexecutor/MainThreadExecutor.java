/*
 * Provides a four-thread pool for background work and a static helper that builds a Handler for a
 * given Looper.
 */
package app.taskexecutor;

import G.g_2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import r0.y_2;

public final class MainThreadExecutor extends y_2 {
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());
    public final Object lock = new Object();
    public volatile Handler mainHandler;

    public static Handler createHandler(Looper looper) {
        int i = Build.VERSION.SDK_INT;
        // From API 28 the Handler comes from g_2.b; below that, reflection reaches Handler's
        // three-argument constructor and passes true as its boolean argument.
        if (i >= 28) {
            return g_2.b(looper);
        }
        try {
            return (Handler) Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{looper, null, Boolean.TRUE});
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            // If that constructor is missing, inaccessible or throws, a plain Handler on the same
            // Looper is returned, so callers always get a Handler.
            return new Handler(looper);
        } catch (InvocationTargetException unused) {
            return new Handler(looper);
        }
    }
}
