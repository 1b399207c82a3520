/*
 * Discovers startup components named in a metadata bundle and creates them in dependency order,
 * one shared instance per process. discoverComponents collects the Initializer classes whose
 * bundle value matches a resource string, then calls initialize on each. initialize recurses into
 * a class's dependencies before calling its create. It caches every result in componentMap, so
 * later requests and shared dependencies reuse it. The visited set tracks the chain currently
 * being built and turns a dependency loop into an error.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.mellelio.androidplayer.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Creates the Initializer classes listed in a metadata bundle. Each class's dependencies are
 * created first, and one result per class is cached in componentMap.
 */
public final class InitializerRegistry {
    /**
     * Guards creation of the single instance in getInstance.
     */
    public static final Object lock = new Object();
    public static volatile InitializerRegistry sInstance;
    public final Context context;
    public final HashSet discovered;
    public final HashMap componentMap;

    public InitializerRegistry(Context context) {
        // Keeps the application context, so the singleton does not hold an Activity or another
        // short-lived context.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.discovered = new HashSet();
        this.componentMap = new HashMap();
    }

    public static final InitializerRegistry getInstance(Context context) {
        // Double-checked: the volatile read skips locking once the registry exists, and the second
        // check under the lock stops two threads creating separate registries. The first caller's
        // context is the one kept.
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new InitializerRegistry(context);
                }
            }
        }
        return sInstance;
    }

    public final void discoverComponents(Bundle bundle) {
        String roleKey = this.context.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet visited = new HashSet();
                for (String className : bundle.keySet()) {
                    // Only keys whose value equals the resource string are candidates; other
                    // metadata entries in the bundle are ignored.
                    if (roleKey.equals(bundle.getString(className, null))) {
                        // An unknown class name stops discovery and is rethrown as StartupException.
                        Class clazz = Class.forName(className);
                        // Classes that are not Initializer are skipped without error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            this.discovered.add(clazz);
                        }
                    }
                }
                // discovered is a set, so each class is started once from here in the set's
                // iteration order; dependencies decide the real creation order.
                for (Object discoveredClass : this.discovered) {
                    initialize((Class) discoveredClass, visited);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initialize(Class<?> componentClass, HashSet<Class<?>> visited) {
        Object component;
        boolean traceEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(componentClass.getSimpleName());
            }
            // Example: A depends on B and B depends on A. initialize(A) adds A and recurses into
            // B, which adds B. B then asks for A again, finds A in visited and throws.
            if (visited.contains(componentClass)) {
                throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
            }
            // A class already created returns its cached component without building a new
            // Initializer.
            if (!this.componentMap.containsKey(componentClass)) {
                visited.add(componentClass);
                try {
                    // Requires a no-argument constructor. Any failure here, in a dependency or in
                    // create, including a nested cycle error, is rethrown as StartupException.
                    Initializer initializer = (Initializer) componentClass.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!this.componentMap.containsKey(dependency)) {
                                initialize(dependency, visited);
                            }
                        }
                    }
                    component = initializer.create(this.context);
                    // Removing the class once it is created keeps shared dependencies from looking
                    // like loops. Example: A needs B and C, and both need D. D is built once under
                    // B, leaves visited and enters componentMap, so C's request for D is skipped
                    // as already cached.
                    visited.remove(componentClass);
                    this.componentMap.put(componentClass, component);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                component = this.componentMap.get(componentClass);
            }
        } finally {
            // The section is ended whether or not tracing was enabled.
            Trace.endSection();
        }
        return component;
    }
}
