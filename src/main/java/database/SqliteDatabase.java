/*
 * Closeable database handle that exposes the writable androidx SupportSQLiteDatabase and a switch
 * for write-ahead logging.
 */
package database;

import java.io.Closeable;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface SqliteDatabase extends Closeable {
    SupportSQLiteDatabase getWritableDatabase();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
