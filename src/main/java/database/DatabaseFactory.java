package database;

import storage.DatabaseConfig;

/**
 * The returned database is Closeable, so whoever opens it must close it.
 */
public interface DatabaseFactory {
    SqliteDatabase openDatabase(DatabaseConfig config);
}
