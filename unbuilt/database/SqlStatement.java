package database;

import java.io.Closeable;

/**
 * A statement whose arguments are bound by index.
 */
public interface SqlStatement extends Closeable {
    /**
     * Bind a string to argument at specified index.
     * @param index The argument index.
     * @param value The string value
     */
    void bindString(int index, String value);

    /**
     * Bind a long to argument at specified index.
     * @param index The argument index.
     * @param value The long value
     */
    void bindLong(int index, long value);

    /**
     * Bind a BLOB to argument at specified index.
     * @param index The argument index.
     * @param value The BLOB value
     */
    void bindBlob(int index, byte[] value);

    /**
     * Bind a null to argument at specified index.
     * @param index The argument index.
     */
    void bindNull(int index);

    /**
     * Bind a double to argument at specified index.
     * @param index The argument index.
     * @param value The double value
     */
    void bindDouble(int index, double value);
}
