/*
 * Covers start-up and the level list: loading of settings, database and level pack, the tiles
 * drawn for saved progress, taps on tiles, migration of an old database and restoring the list's
 * scroll. State is written as the app writes it, through TaskRunner 14 on the database's executor.
 * It is read back after restart, which closes and optionally rebuilds the database file, reruns
 * ConfigLoadTask and starts a fresh StartPage. Native graphics mode lets tiles be drawn into
 * bitmaps, so pixels of partly solved, solved and untouched levels can be compared.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.TaskRunner;

import com.solmevel.telbelix.views.StartLevelItemView;

import config.ConfigLoadTask;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import settings.AdsSettings;
import state.AppData;
import storage.LevelState;

/**
 * The start-up (GlobalApp, TaskRunner 13, ConfigLoadTask: settings, database, level pack) and the start screen's
 * level list, as StartPage runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPageTest extends TestApp {


    private static RecyclerView list(StartPage page) {
        return page.findViewById(R.id.start_level_list);
    }

    /** Runs the job on the database's executor, as the app runs its database work, and waits for it. */
    private static void onExecutor(StartPage page, Runnable job) throws Exception {
        // get() blocks until the job ends. An assertion failing inside the job comes back wrapped
        // in an ExecutionException, so it still fails the test.
        page.gameStateDatabase.executor.submit(job).get();
    }

    /**
     * The next process's start: the database file is replaced by one that the given writer fills (at the given
     * schema version; none: kept), then the start-up's load (ConfigLoadTask) runs again and a new StartPage is
     * started on what it loaded.
     */
    private static StartPage restart(StartPage page, int version, Consumer<SQLiteDatabase> writer) throws Exception {
        GlobalApp app = (GlobalApp) page.getApplication();
        AppData data = app.appState;
        // The executor is read from the old database object and reused for the reload.
        ThreadPoolExecutor executor = page.gameStateDatabase.executor;
        if (writer != null) {
            // The open database is closed first, so its file can be deleted and rewritten without
            // the old connection.
            page.gameStateDatabase.close();
            app.deleteDatabase("game_state");
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("game_state"), null);
            writer.accept(db);
            // The version written here is what the app's open helper compares with its own, so
            // version 1 leads to its migration.
            db.setVersion(version);
            db.close();
        }
        // The load runs on the same executor, and get() waits, so the new page starts on fully
        // loaded data.
        executor.submit(new ConfigLoadTask(app, data, AdsSettings.get(app), executor)).get();
        // The earlier page is left as it is; callers continue with the returned one.
        return TestApp.start(StartPage.class, null).get();
    }

    private static Bitmap draw(View tile) {
        // The tile must already be laid out, because createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void startUpShowsOneTilePerLevelWithItsSavedProgress() throws Exception {
        StartPage page = TestApp.start(StartPage.class, null).get();
        GlobalApp app = (GlobalApp) page.getApplication();
        assertTrue(app.appState.ready && app.appState.finished);
        assertEquals(3, page.gameConfig.size());
        // Two tabs: the level list and the statistics.
        assertEquals(2, page.tabLayout.getTabCount());
        assertEquals(3, list(page).getChildCount());

        // Level 1 partly solved (step 4 of 10), level 2 solved, both saved as the game saves them.
        onExecutor(page, new TaskRunner(14, page.gameStateDatabase, new LevelState(0, 7, 0, 0, (byte) 4)));
        onExecutor(page, new TaskRunner(14, page.gameStateDatabase, new LevelState(1, 0x10003FFL, 0, 0, (byte) 11)));
        // Version 3 and no writer: the file is kept and only loaded again.
        page = restart(page, 3, null);
        RecyclerView list = list(page);
        assertEquals(3, list.getChildCount());
        Bitmap partly = draw(list.getChildAt(0)), solved = draw(list.getChildAt(1)), none = draw(list.getChildAt(2));
        StartLevelItemView tile = (StartLevelItemView) list.getChildAt(0);
        // Two sample points in the level icon: 2 px above its bottom and, later, 2 px below its
        // top.
        int x = (int) tile.drawData.iconRect.centerX(), y = (int) tile.drawData.iconRect.bottom - 2;
        assertEquals(ContextCompat.getColor(page, R.color.alvoliaIconFilledCell), partly.getPixel(x, y));
        // Near the bottom, the partly solved icon has the filled-cell colour. Near the top it
        // matches the untouched icon while the solved one differs, so partial progress fills only
        // the lower part.
        assertNotEquals(partly.getPixel(x, y), none.getPixel(x, y));
        y = (int) tile.drawData.iconRect.top + 2;
        assertEquals(none.getPixel(x, y), partly.getPixel(x, y));
        assertNotEquals(none.getPixel(x, y), solved.getPixel(x, y));
    }

    @Test
    public void databaseOfVersion1IsMigratedAndKeepsItsRows() throws Exception {
        StartPage page = TestApp.start(StartPage.class, null).get();
        page = restart(page, 1, db -> {
            // The version-1 table is built by hand, with one row for level 2.
            db.execSQL("CREATE TABLE game_state_v1 (levelId INTEGER NOT NULL, questionMask INTEGER NOT NULL,"
                    + " lowCellMask INTEGER NOT NULL, highCellMask INTEGER NOT NULL, PRIMARY KEY(levelId))");
            db.execSQL("INSERT INTO game_state_v1 VALUES (?, ?, ?, ?)", new Object[] {2, 5, 8, 1});
        });
        LevelState row = ((LevelState[]) page.gameConfig.levels)[2];
        // The v1 columns questionMask, lowCellMask and highCellMask come back as bits, markedBits0
        // and markedBits1, and progressCount starts at 0.
        assertEquals(5, row.bits);
        assertEquals(8, row.markedBits0);
        assertEquals(1, row.markedBits1);
        assertEquals(0, row.progressCount);
        StartPage started = page;
        // lang_v1 exists after migration: a row inserted through the DAO reads back, and the
        // database then reports version 3.
        onExecutor(page, () -> started.gameStateDatabase.getLangDao().insert(new storage.LangRecord("ru")));
        onExecutor(page, () -> {
            try (Cursor c = started.gameStateDatabase.query("SELECT preferredLang FROM lang_v1", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("ru", c.getString(0));
            }
            assertEquals(3, started.gameStateDatabase.getOpenHelper().getReadableDatabase().getVersion());
        });
    }

    @Test
    public void tapOnTileOpensThatLevel() {
        StartPage page = TestApp.start(StartPage.class, null).get();
        // One step short of solved: the level opens, no dialog.
        ((LevelState[]) page.gameConfig.levels)[2] = new LevelState(2, 0x1FFL, 0, 0, (byte) 10);
        list(page).getChildAt(2).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(AlvoliaPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("solmevel.levelToStart", -1));
        // CLEAR_TOP together with SINGLE_TOP reuses a game page already on the stack instead of
        // stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapOnSolvedTileOffersToClearItOrOpensIt() throws Exception {
        StartPage page = TestApp.start(StartPage.class, null).get();
        LevelState[] levels = (LevelState[]) page.gameConfig.levels;
        levels[0] = new LevelState(0, 0x10003FFL, 0, 0, (byte) 11);
        levels[1] = new LevelState(1, 0x10003FFL, 0, 0, (byte) 11);
        // Only level 1 is saved, so the clear has a database row to overwrite; level 0 lives only
        // in memory.
        onExecutor(page, new TaskRunner(14, page.gameStateDatabase, levels[1]));

        // "No": the solved level opens as it is.
        list(page).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("solmevel.levelToStart", -1));
        assertEquals(11, levels[0].progressCount);

        // "Yes": its answers are cleared, in memory and in the database; nothing opens.
        list(page).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(page).getNextStartedActivity());
        // The cleared level's slot becomes null in memory, while its database row stays, with bits
        // and progress set to 0.
        assertNull(levels[1]);
        StartPage started = page;
        onExecutor(page, () -> {
            LevelState row = started.gameStateDatabase.getGameDao().getAll().get(0);
            assertEquals(1, row.levelId);
            assertEquals(0, row.bits);
            assertEquals(0, row.progressCount);
        });
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the button's listener and anything it posts finish before the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "w640dp-h240dp")
    public void listScrollPositionIsSavedOnPauseAndRestored() {
        ActivityController<StartPage> controller = TestApp.start(StartPage.class, null);
        RecyclerView list = list(controller.get());
        list.scrollBy(0, 30);
        int top = list.getChildAt(0).getTop();
        assertTrue(top < 0);
        // Pausing stores the first child's top offset, which is negative after the scroll, under
        // LIST_OFFSET.
        controller.pause();
        assertEquals(top, AdsSettings.get(controller.get()).prefs.getInt("LIST_OFFSET", 0));
        controller.stop().destroy();

        // The new activity reads the offset back and scrolls the first tile to the same top.
        StartPage page = TestApp.start(StartPage.class, null).get();
        assertEquals(top, list(page).getChildAt(0).getTop());
    }
}
