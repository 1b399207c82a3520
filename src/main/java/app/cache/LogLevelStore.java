package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The endpoint's log level as last fetched, kept across restarts. */
public final class LogLevelStore {
    private static final String KEY_LOG_LEVEL = "logLevel";
    private final SharedPreferences preferences;
    /**
     * volatile, so a level saved on a fetch thread is seen by readers on other threads.
     */
    public volatile String level;

    public LogLevelStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void load() {
        // Null until load runs. A missing key also reads as null.
        level = preferences.getString(KEY_LOG_LEVEL, null);
    }

    public void save(String level) {
        this.level = level;
        // apply writes to disk asynchronously, but the field already holds the new value.
        preferences.edit().putString(KEY_LOG_LEVEL, level).apply();
    }
}
