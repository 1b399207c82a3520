package database;

import java.io.Closeable;

import sqlite.SqlDatabase;

/**
 * Closeable handle that gives access to a database.
 */
public interface SupportDatabase extends Closeable {
    /**
     * Enable or disable write-ahead logging.
     * @param enabled Whether to enable WAL mode.
     */
    void setWriteAheadLoggingEnabled(final boolean enabled);

    /**
     * Get the database instance.
     * @return The database instance.
     */
    public SqlDatabase getDatabase();
}
