/*
 * Closeable prepared statement whose parameters are bound by index for each value type, including
 * null, and can be cleared all at once.
 */
package database;

import java.io.Closeable;

public interface SqliteStatement extends Closeable {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void clearBindings();
}
