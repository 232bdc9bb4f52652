package com.solmevel.telbelix.send_progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmevel.telbelix.GlobalApp;
import com.solmevel.telbelix.StartPage;
import com.solmevel.telbelix.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.ads.TaskRunner;
import network.HttpHolder;
import progressserver.ProgressServer;
import settings.AdsSettings;
import state.AppData;
import storage.LevelState;

/**
 * The progress blob's round trip: TaskRunner 6 writes the database's level states and the settings, the
 * replacement server keeps them, and TaskRunner 7 merges them into another data set.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressCodecTest extends TestApp {

    private ProgressServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = new ProgressServer(0);
        serverUrl = HttpHolder.serverUrl;
        HttpHolder.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        HttpHolder.serverUrl = serverUrl;
        server.stop();
    }

    private static void save(AppData data, LevelState... rows) throws Exception {
        data.database.executor.submit(() -> {
            data.database.getGameDao().clear();
            for (LevelState row : rows) data.database.getGameDao().insert(row);
            data.levelStates.finish();
        }).get();
    }

    @Test
    public void levelStatesGapsCompleteLevelsAndBothCellMasksSurviveTheTrip() throws Exception {
        AppData data = ((GlobalApp) TestApp.start(StartPage.class, null).get().getApplication()).appState;
        AdsSettings settings = AdsSettings.get(RuntimeEnvironment.getApplication());
        // Each level of the pack has 6 words. Cells 0..59 are in markedBits0 and 60..71 in markedBits1,
        // and the blob packs them in 7 + 1 + 1 bytes: the bits at the byte and mask edges go along.
        long low = 1L | 1L << 55 | 1L << 56 | 1L << 59;
        long high = 1L | 1L << 7 | 1L << 8 | 1L << 11;
        save(data, new LevelState(0, 0x5L, low, high, LevelState.countBits(0x5L, low, high, 6)),
                new LevelState(2, 0x3FL | 1L << 24, 0L, 0L, LevelState.countBits(0x3FL, 0L, 0L, 6)),
                new LevelState(250, 0x1L, 0L, 0L, (byte) 1));
        settings.saveListPosition(2, 0);
        settings.statGames = 3;
        settings.saveStats();
        ProgressPage page = TestApp.start(ProgressPage.class, null).get();
        data.database.executor.submit(new TaskRunner(6, page, data.database)).get();
        TestApp.until(() -> !server.stored.isEmpty());
        byte[] stored = server.stored.values().iterator().next();
        // Level 1 has no progress: a run byte of 1 between levels 0 and 2; level 2 is complete: 0xC0
        // alone; the 247 ids before level 250 go as runs of at most 120.
        byte[] level250 = {120, 120, 7, (byte) 0x80, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        assertArrayEquals(level250, Arrays.copyOfRange(stored, stored.length - 15, stored.length));

        // The other data set has level 0 with another word solved, a cell opened and the solved flag
        // (bit 24), which the blob does not carry: the received progress is added to that row.
        save(data, new LevelState(0, 0x8L | 1L << 24, 1L << 3, 0L, (byte) 1));
        settings.saveListPosition(0, 0);
        settings.statGames = 0;
        page.response = new byte[stored.length + 1];
        page.response[0] = 0x07;
        System.arraycopy(stored, 0, page.response, 1, stored.length);
        // Saved without "copy statistics".
        data.database.executor.submit(new TaskRunner(7, page, false)).get();
        TestApp.until(page::isFinishing);

        LevelState[] states = data.levelStates.data;
        assertEquals(0xDL | 1L << 24, states[0].bits);
        assertEquals(low | 1L << 3, states[0].markedBits0);
        assertEquals(high, states[0].markedBits1);
        assertEquals(LevelState.countBits(0xDL, 0L, 0L, 6), states[0].progressCount);
        assertNull(states[1]);
        assertEquals(0x3FL, states[2].bits);
        assertEquals(11, states[2].progressCount);
        assertEquals(3, states.length);
        assertEquals(2, settings.listPosition);
        assertEquals(0, settings.statGames);
        assertEquals(2, (int) data.database.executor.submit(() -> data.database.getGameDao().getAll().size()).get());
    }
}
