/*
 * Opens a SqliteDatabase from an androidx SupportSQLiteOpenHelper configuration.
 */
package database;

import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

public interface DatabaseFactory {
    SqliteDatabase openDatabase(Configuration config);
}
