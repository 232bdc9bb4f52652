package database;

import java.io.Closeable;

import sqlite.WritableDatabase;

/**
 * Closeable database handle exposing its writable database and a write-ahead logging toggle.
 */
public interface SqliteDatabase extends Closeable {
    WritableDatabase getWritableDatabase();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
