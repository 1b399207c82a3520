package app.config;

import android.content.Context;
import app.core.RemoteLogger;

/** The activation steps' hold on the application context and the logger. */
public final class ConfigStore {
    /**
     * Both fields are final and are set only in the constructor.
     */
    public final Context context;
    public final RemoteLogger logger;

    public ConfigStore(Context context, RemoteLogger logger) {
        this.context = context;
        this.logger = logger;
    }
}
