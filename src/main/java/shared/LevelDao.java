package shared;

import androidx.room.Dao;

/** The database's third DAO; nothing queries through it. */
@Dao
public interface LevelDao {
}
