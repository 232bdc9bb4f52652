/*
 * Room DAO for lang_v1. Room generates the subclass and passes the database to this constructor.
 */
package shared;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RoomDatabase;

import storage.LangRecord;

/** The language DAO (table lang_v1). */
@Dao
public abstract class DataCategory {
    public final RoomDatabase database;

    public DataCategory(RoomDatabase database) {
        this.database = database;
    }

    /**
     * A row with the same primary key id is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(LangRecord record);
}
