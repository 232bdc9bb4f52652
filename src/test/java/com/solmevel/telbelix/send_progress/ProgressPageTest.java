/*
 * Drives the progress transfer end to end under Robolectric. Each test clicks views or dispatches
 * touch events on the start screen or the progress page, then waits with TestApp.until for the
 * page's background work to reach a state it can check. setUp points HttpHolder.serverUrl at a
 * fresh ProgressServer and tearDown puts the old URL back, so every request in a test reaches that
 * server and its stored map can be asserted on. The helpers save, send and type act on the same
 * AppData and ProgressPage fields the assertions read. RecentSendLimiter.sendTimestamps is filled
 * and cleared inside each test to steer the rate check.
 */
package com.solmevel.telbelix.send_progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.GlobalApp;
import com.solmevel.telbelix.R;
import com.solmevel.telbelix.StartPage;
import com.solmevel.telbelix.TestApp;
import com.solmevel.telbelix.views.StartLevelItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import app.ads.TaskRunner;
import network.HttpHolder;
import progressdialog.RecentSendLimiter;
import progressserver.ProgressServer;
import settings.AdsSettings;
import state.AppData;
import storage.LevelState;
import util.AppUtils;

/**
 * Progress transfer as a user runs it: the start screen's "send progress" entry, the send page and its
 * errors, the receive keypad, the reply's dialogs and the save, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressPageTest extends TestApp {

    /**
     * Created fresh before every test. Some tests stop it on purpose to force network failures,
     * and tearDown stops it as well.
     */
    private ProgressServer server;
    /**
     * The URL HttpHolder held before the test. tearDown puts it back so later tests do not keep
     * sending to this test's server.
     */
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = new ProgressServer(0);
        // The old URL must be read before the next line overwrites it, or tearDown would restore
        // this test's server address.
        serverUrl = HttpHolder.serverUrl;
        HttpHolder.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        HttpHolder.serverUrl = serverUrl;
        server.stop();
    }

    /** The start screen's entry, then the dialog's button (positive: send, negative: receive). */
    private static ProgressPage open(StartPage start, int button) {
        start.findViewById(R.id.menu_send_progress).performClick();
        // Idling runs the click's posted work, so the choice dialog exists before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // The button's handler only records the started Intent under the shadow. The page is then
        // started by hand from that same Intent, which keeps whatever extras the dialog put on it.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ProgressPage.class.getName(), intent.getComponent().getClassName());
        return TestApp.start(ProgressPage.class, intent).get();
    }

    private static String send(ProgressPage page) {
        page.findViewById(R.id.prog_page_gen_key).performClick();
        // The joined cells are the code only after codeShown turns true. For example, cells
        // "1","2","3","4","5","6" join to "123456".
        TestApp.until(() -> page.codeShown);
        return String.join("", page.sendDigitRow.cellTexts);
    }

    /** Presses the code's keys on the receive page's keypad. */
    private static void type(ProgressPage page, String code) {
        DigitInputView keys = page.keyInput;
        for (char digit : code.toCharArray()) {
            for (int r = 0; r < DigitInputView.rows; r++) {
                for (int c = 0; c < DigitInputView.cols; c++) {
                    // digit - '0' gives the character's numeric value, so '7' matches the key
                    // whose keyCodes entry is 7. A character that matches no entry presses
                    // nothing.
                    if (DigitInputView.keyCodes[r][c] != digit - '0') continue;
                    RectF key = keys.keyRects[r][c];
                    long time = SystemClock.uptimeMillis();
                    // Down and up share one timestamp and the centre of the key's rectangle, so
                    // the view receives a tap that lands inside that key.
                    keys.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
                    keys.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
                }
            }
        }
    }

    private static void save(AppData data, LevelState... rows) throws Exception {
        // The work runs on the database's own executor, and get() blocks until it is done, so the
        // rows are in place before the test goes on. Clearing first makes each call replace the
        // whole table, and save(data) with no rows empties it.
        data.database.executor.submit(() -> {
            data.database.getGameDao().clear();
            for (LevelState row : rows) data.database.getGameDao().insert(row);
            data.levelStates.finish();
        }).get();
    }

    private static String dialogTitle(ProgressPage page) {
        // Reads the title view of the page's own errorDialog, not the latest shown dialog, so it
        // works while other dialogs exist.
        return ((TextView) page.errorDialog.getDialog().findViewById(R.id.sw_recv_diag_title)).getText().toString();
    }

    @Test
    public void sendShowsTheCodeTheServerStoredTheProgressUnder() throws Exception {
        StartPage start = TestApp.start(StartPage.class, null).get();
        // One level row is stored first so the page has progress to upload.
        save(((GlobalApp) start.getApplication()).appState, new LevelState(1, 0x5L, 0x3L, 0x1L, (byte) 4));
        String code = send(open(start, DialogInterface.BUTTON_POSITIVE));
        assertTrue(code.matches("[0-9]{6}"));
        // The server holds exactly one entry, and its key is the code on screen, so the page shows
        // the key the progress was stored under.
        assertEquals(Collections.singleton(code), server.stored.keySet());
    }

    @Test
    public void receivedProgressAndStatsReachTheStartScreen() throws Exception {
        ActivityController<StartPage> controller = TestApp.start(StartPage.class, null);
        StartPage start = controller.get();
        AppData data = ((GlobalApp) start.getApplication()).appState;
        AdsSettings settings = AdsSettings.get(start);
        save(data, new LevelState(1, 0x5L, 0x3L, 0x1L, (byte) 4));
        // Distinct values for stats and list position let the final assertions tell received
        // values apart from the reset values set further down.
        settings.statGames = 3;
        settings.minFillPercent = 10f;
        settings.maxFillPercent = 90f;
        settings.totalFillPercent = 150f;
        settings.saveStats();
        settings.saveListPosition(2, 0);
        // The page is started without an Intent, and the get-code key that send taps still works
        // in that case.
        String code = send(TestApp.start(ProgressPage.class, null).get());

        // This data set is emptied: the code is then typed in as on a fresh device.
        save(data);
        // Stats and list position are reset so that only a save that copies statistics can bring
        // 3, 10, 90, 150 and position 2 back.
        settings.statGames = 0;
        settings.minFillPercent = -1f;
        settings.maxFillPercent = 0f;
        settings.totalFillPercent = 0f;
        settings.saveStats();
        settings.saveListPosition(0, 0);
        ProgressPage page = open(start, DialogInterface.BUTTON_NEGATIVE);
        // The start screen is paused while the receive page runs and resumed after the save, so
        // the tiles read below are those shown after it comes back.
        controller.pause();
        type(page, code);
        // The receive row shows every typed digit before any reply is handled.
        assertEquals(code, String.join("", page.receiveDigitRow.cellTexts));
        // The test waits for errorCode 6, and the save button clicked next is in that dialog.
        TestApp.until(() -> page.errorDialog.errorCode == 6);
        // "Copy statistics" is on: the save brings the stats along.
        page.errorDialog.getDialog().findViewById(R.id.sw_recv_diag_btn_save).performClick();
        // The page finishing is the signal that the save has run.
        TestApp.until(page::isFinishing);

        // Back on the start screen: its tiles show the received progress.
        controller.resume();
        RecyclerView list = start.findViewById(R.id.start_level_list);
        // The tile at list position 1 is checked. Its drawData holds the level array and the
        // tile's own index into it.
        StartLevelItemView tile = (StartLevelItemView) list.getLayoutManager().findViewByPosition(1);
        LevelState shown = ((LevelState[]) tile.drawData.levelData.levels)[tile.index];
        assertEquals(0x5L, shown.bits);
        assertEquals(0x3L, shown.markedBits0);
        assertEquals(0x1L, shown.markedBits1);
        assertEquals(4, shown.progressCount);
        // These are read from the same settings object that was reset above, so each value here
        // must have come from the received data.
        assertEquals(3, settings.statGames);
        assertEquals(10f, settings.minFillPercent, 0f);
        assertEquals(90f, settings.maxFillPercent, 0f);
        assertEquals(150f, settings.totalFillPercent, 0f);
        assertEquals(2, settings.listPosition);
    }

    @Test
    public void wrongCodeRateLimitAndNetworkErrorShowTheirReceiveDialogs() throws Exception {
        // The MODE extra opens the page directly on the receive keypad, without passing through
        // the start screen's dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressPage.class).putExtra("MODE", "RECEIVE");
        ProgressPage page = TestApp.start(ProgressPage.class, intent).get();
        // The fresh server has stored nothing, so any typed code is unknown to it and the reply is
        // the wrong-code case.
        type(page, "123456");
        TestApp.until(() -> page.errorDialog.errorCode == 2);
        assertEquals(page.getString(R.string.sw_cloud_wrong_code_title), dialogTitle(page));
        // Closing the dialog clears the typed code for the next try.
        page.errorDialog.getDialog().findViewById(R.id.sw_recv_diag_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A null errorDialog and a null first receive cell show that both the dialog and the typed
        // code were cleared.
        assertNull(page.errorDialog);
        assertNull(page.receiveDigitRow.cellTexts[0]);

        // Seven timestamps at the current time fill the limiter, so the next request is refused
        // before any network call.
        for (int i = 0; i < 7; i++) RecentSendLimiter.sendTimestamps.add(AppUtils.now());
        type(page, "123456");
        // Only the main looper is idled: the refusal shows its dialog without a server round trip,
        // so no until is needed.
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.sw_cloud_freq_error_title), dialogTitle(page));
        page.errorDialog.dismiss();
        ShadowLooper.idleMainLooper();

        // With the limiter empty and the server stopped, the request gets as far as connecting and
        // fails there, which gives the network-error dialog, errorCode 1.
        RecentSendLimiter.sendTimestamps.clear();
        server.stop();
        type(page, "123456");
        TestApp.until(() -> page.errorDialog.errorCode == 1);
        assertEquals(page.getString(R.string.sw_cloud_net_error_title), dialogTitle(page));
    }

    @Test
    public void sendRefusesWhenSentTooOftenOrOfflineAndReportsAFailedSend() throws Exception {
        ProgressPage page = TestApp.start(ProgressPage.class, null).get();
        // The send side shares the same limiter list, so the same seven timestamps make the
        // get-code tap show the frequency error.
        for (int i = 0; i < 7; i++) RecentSendLimiter.sendTimestamps.add(AppUtils.now());
        assertEquals(page.getString(R.string.sw_cloud_freq_error), sendError(page));

        RecentSendLimiter.sendTimestamps.clear();
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active default network, the page refuses before contacting the server. That is
        // why sending stays false and nothing is stored.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        assertEquals(page.getString(R.string.sw_cloud_net_error), sendError(page));
        assertFalse(page.sending);
        assertTrue(server.stored.isEmpty());

        // Network back but the server stopped: the request itself now fails, so the page shows the
        // generation error and leaves the send row empty.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        server.stop();
        page.findViewById(R.id.prog_page_gen_key).performClick();
        // sending dropping back to false marks the end of the failed request.
        TestApp.until(() -> !page.sending);
        assertEquals(page.getString(R.string.sw_cloud_gen_error), message());
        assertNull(page.sendDigitRow.cellTexts[0]);
    }

    /** Taps "get code"; the error dialog's message. */
    private static String sendError(ProgressPage page) {
        page.findViewById(R.id.prog_page_gen_key).performClick();
        ShadowLooper.idleMainLooper();
        String message = message();
        // Dismissed so the next step of the test does not run with this dialog still open.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private static String message() {
        // Reads android.R.id.message, the message view of a standard AlertDialog, unlike
        // dialogTitle, which reads the page's own error dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void levelStatesGapsCompleteLevelsAndBothCellMasksSurviveTheTrip() throws Exception {
        AppData data = ((GlobalApp) TestApp.start(StartPage.class, null).get().getApplication()).appState;
        AdsSettings settings = AdsSettings.get(RuntimeEnvironment.getApplication());
        // Each level of the pack has 6 words. Cells 0..59 are in markedBits0 and 60..71 in markedBits1,
        // and the blob packs them in 7 + 1 + 1 bytes: the bits at the byte and mask edges go along.
        long low = 1L | 1L << 55 | 1L << 56 | 1L << 59;
        long high = 1L | 1L << 7 | 1L << 8 | 1L << 11;
        // Level 0 has partial progress with both masks set, level 2 has all six word bits plus bit
        // 24, and level 1 is left out so it travels as a gap.
        save(data, new LevelState(0, 0x5L, low, high, LevelState.countBits(0x5L, low, high, 6)),
                new LevelState(2, 0x3FL | 1L << 24, 0L, 0L, LevelState.countBits(0x3FL, 0L, 0L, 6)),
                new LevelState(250, 0x1L, 0L, 0L, (byte) 1));
        settings.saveListPosition(2, 0);
        settings.statGames = 3;
        settings.saveStats();
        ProgressPage page = TestApp.start(ProgressPage.class, null).get();
        // The upload task is submitted to the database executor, and get() only waits for that
        // task. The server map is then waited on separately, because the stored entry is what the
        // assertions read.
        data.database.executor.submit(new TaskRunner(6, page, data.database)).get();
        TestApp.until(() -> !server.stored.isEmpty());
        // Exactly one entry is expected, so the first value is the uploaded blob.
        byte[] stored = server.stored.values().iterator().next();
        // Level 1 has no progress: a run byte of 1 between levels 0 and 2; level 2 is complete: 0xC0
        // alone; the 247 ids before level 250 go as runs of at most 120.
        byte[] level250 = {120, 120, 7, (byte) 0x80, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Comparing only the tail checks the run encoding and level 250 without pinning down the
        // bytes for levels 0 and 2.
        assertArrayEquals(level250, Arrays.copyOfRange(stored, stored.length - 15, stored.length));

        // The other data set has level 0 with another word solved, a cell opened and the solved flag
        // (bit 24), which the blob does not carry: the received progress is added to that row.
        save(data, new LevelState(0, 0x8L | 1L << 24, 1L << 3, 0L, (byte) 1));
        settings.saveListPosition(0, 0);
        settings.statGames = 0;
        // The reply is built by hand as one leading byte 0x07 followed by the stored blob, so
        // response is exactly one byte longer than stored.
        page.response = new byte[stored.length + 1];
        page.response[0] = 0x07;
        System.arraycopy(stored, 0, page.response, 1, stored.length);
        // Saved without "copy statistics".
        data.database.executor.submit(new TaskRunner(7, page, false)).get();
        TestApp.until(page::isFinishing);

        LevelState[] states = data.levelStates.data;
        // Word bits merge by OR: the local 0x8 and the received 0x5 give 0xD. Bit 24 is kept
        // because the local row already had it.
        assertEquals(0xDL | 1L << 24, states[0].bits);
        // Marked cells merge by OR too: low from the blob plus cell 3 from the local row.
        assertEquals(low | 1L << 3, states[0].markedBits0);
        assertEquals(high, states[0].markedBits1);
        // The expected count is countBits over the merged word bits 0xD with empty masks.
        assertEquals(LevelState.countBits(0xDL, 0L, 0L, 6), states[0].progressCount);
        // The gap for level 1 creates no row.
        assertNull(states[1]);
        // Level 2 arrives as 0x3F without bit 24, and since no local row existed, nothing adds the
        // flag back.
        assertEquals(0x3FL, states[2].bits);
        assertEquals(11, states[2].progressCount);
        // Only ids 0 to 2 end up in the array, and the table holds two rows, levels 0 and 2, so
        // level 250 from the blob is not stored.
        assertEquals(3, states.length);
        assertEquals(2, settings.listPosition);
        assertEquals(0, settings.statGames);
        // The row count is read on the database executor, like every other table access in these
        // tests.
        assertEquals(2, (int) data.database.executor.submit(() -> data.database.getGameDao().getAll().size()).get());
    }
}
