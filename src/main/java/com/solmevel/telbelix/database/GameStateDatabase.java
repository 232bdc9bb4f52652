/*
 * Room database with two tables, LevelState and LangRecord, at schema version 3. Room generates
 * the bodies of the three abstract DAO getters. The two migration constants cover the steps from
 * version 1 to 2 and from 2 to 3, and the executor and DAO fields start as null.
 */
package com.solmevel.telbelix.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import migration.VersionMigration;

import java.util.concurrent.ThreadPoolExecutor;

import shared.DataCategory;
import shared.FontProvider;
import shared.LevelDao;

import storage.LangRecord;
import storage.LevelState;

/*
 * Database contains level and game states
 */
@Database(entities = {LevelState.class, LangRecord.class}, version = 3, exportSchema = false)
public abstract class GameStateDatabase extends RoomDatabase {

    public static final VersionMigration MIGRATION_1_2 = new VersionMigration(1, 2, 7);
    public static final VersionMigration MIGRATION_2_3 = new VersionMigration(2, 3, 8);

    /*
     * Executor thread pool
     */
    public ThreadPoolExecutor executor = null;

    public FontProvider gameDao = null;

    public LevelDao levelDao = null;

    /*
     * Data access objects
     */
    public abstract FontProvider getGameDao();

    public abstract LevelDao getLevelDao();

    public abstract DataCategory getLangDao();
}
