/*
 * A plain mutable carrier with three public fields and no logic; nothing here checks that they are
 * set.
 */
package loading;

import com.solmevel.telbelix.database.GameStateDatabase;

import config.AdConfigHolder;

import state.LevelStates;

/** What the loader hands a page: the level pack, the database and the levels' saved progress. */
public final class LoadedData {
    public AdConfigHolder config;
    public GameStateDatabase database;
    public LevelStates levelSource;
}
