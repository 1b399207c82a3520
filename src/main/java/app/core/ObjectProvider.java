package app.core;

import app.storage.StorageFactory;
import k2.Provider;

/**
 * Returns a new StorageFactory on every call; callers wrap it to share one instance.
 */
public final class ObjectProvider implements Provider {
    @Override
    public final Object get() {
        return new StorageFactory();
    }
}
