/*
 * Room DAO for game_state_v1 rows: write one, read them all, or wipe the table.
 */
package shared;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

import storage.LevelState;

/** The game-state DAO (table game_state_v1); R8 gave it this name. */
@Dao
public abstract class FontProvider {
    public final RoomDatabase database;

    public FontProvider(RoomDatabase database) {
        this.database = database;
    }

    /**
     * A row with an existing key replaces the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(LevelState state);

    /**
     * Sorted by levelId, so callers get the rows in level order.
     */
    @Query("SELECT * FROM game_state_v1 ORDER BY levelId")
    public abstract List<LevelState> getAll();

    /**
     * Removes every level's saved progress at once.
     */
    @Query("DELETE FROM game_state_v1")
    public abstract void clear();
}
