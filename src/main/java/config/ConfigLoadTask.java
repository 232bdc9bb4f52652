/*
 * Builds the Room database with its two migrations and gives it the pool this task runs on, then
 * reads the level pack through AdConfigHolder's loader. A failed read is only logged. After that
 * the database, the levels and a LevelStates built from appData are published on appData. The
 * finished flag is set only after all of these, and refresh is called last.
 */
package config;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.room.Room;

import com.solmevel.telbelix.GlobalApp;
import com.solmevel.telbelix.database.GameStateDatabase;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import app.ads.AdUnitConfig;
import app.ui.background.MultiTypeHolder;
import settings.AdsSettings;
import state.AppData;
import state.LevelStates;

/**
 * Start-up load, run on the database executor: opens the database, reads the level pack
 * (asset shades.bin) and the levels' saved progress into the app's data.
 */
public final class ConfigLoadTask implements Runnable {
    public final GlobalApp app;
    public final AppData appData;
    public final ThreadPoolExecutor executor;

    public ConfigLoadTask(GlobalApp app, AppData appData, AdsSettings settings, ThreadPoolExecutor executor) {
        this.app = app;
        this.appData = appData;
        this.executor = executor;
    }

    @Override
    public void run() {
        GameStateDatabase database = Room.databaseBuilder(app, GameStateDatabase.class, "game_state")
                .addMigrations(GameStateDatabase.MIGRATION_1_2, GameStateDatabase.MIGRATION_2_3)
                .build();
        database.executor = executor;
        AdConfigHolder levels = new AdConfigHolder(app.getAssets());
        try {
            // The stream starts at offset 0, so the loader reads the pack from its first byte.
            AdUnitConfig source = new AdUnitConfig(5);
            source.input = ((AssetManager) levels.data).open("shades.bin");
            source.position = 0;
            ((MultiTypeHolder) levels.loader).loadDictionary(app, source);
        } catch (IOException e) {
            // Even when the pack can't be read, the holder is published and start-up still
            // completes.
            Log.e("AssetsDB", "Telbelix cannot load");
        }
        appData.database = database;
        appData.levels = levels;
        // It is built only after database and levels are set, because it receives appData itself.
        appData.levelStates = new LevelStates(appData);
        appData.levelStates.finish();
        // The flag is written while holding appData's monitor, so a thread that later locks
        // appData also sees the fields set above.
        synchronized (appData) {
            appData.finished = true;
        }
        appData.refresh();
    }
}
