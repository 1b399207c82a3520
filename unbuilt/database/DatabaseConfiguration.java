/*
 * Bundles in final fields what is needed to open a database: the context, the database name, the
 * open-helper callback, and flags for whether the database is ephemeral or read-only; the callback
 * is checked before any field is set.
 */
package database;

import android.content.Context;

import app.tasks.OpenHelperCallback;

/**
 * Settings used to open a database.
 */
public final class DatabaseConfiguration {
    public final Context context;
    public final String databaseName;
    public final OpenHelperCallback callback;
    public final boolean isEphemeral;
    public final boolean isReadOnly;

    public DatabaseConfiguration(Context context, String databaseName, OpenHelperCallback callback, boolean isEphemeral, boolean isReadOnly) {
        z2.g_2.e(callback, "callback");
        this.context = context;
        this.databaseName = databaseName;
        this.callback = callback;
        this.isEphemeral = isEphemeral;
        this.isReadOnly = isReadOnly;
    }
}
