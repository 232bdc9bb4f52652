/*
 * Plays the phone game screen through its own views, as a user would: touches on the board, keys
 * or pool tiles, buttons, the back key and configuration changes. Static helpers turn a word into
 * touches on keys or tiles, locate cells on the zoomed board, read saved rows and check the
 * layout; the tablet and ad tests reuse them. setUp writes the intro and keyboard settings, each
 * test opens a level through openLevel, and after any recreate reattach must run, because the
 * controller then holds a new page with a new game. Results are read from the game controller, the
 * views, the shared preferences and the level database.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import alvolia.keyboard.KeyboardLayout;
import alvolia.keyboard.KeyboardView;
import analytics.GameStats;
import app.zoom.ZoomEngine;
import crossword.QuestionLayoutData;
import crossword.WordRange;
import input.LetterInputView;
import settings.AdsSettings;
import storage.LevelState;
import telbelix.controller.AlvoliaController;
import theme.AttrResolver;
import ui.KeyButton;
import words.WordUtil;

import com.solmevel.telbelix.layouts.HelpWindowLayout;
import com.solmevel.telbelix.views.AlvoliaView;
import com.solmevel.telbelix.views.SingleLineQuestionView;

/** The game screen on a phone, opened as StartPage opens it and played through its own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AlvoliaPageTest extends TestApp {
    /**
     * page and game point into the current activity, and a recreate leaves them stale until
     * reattach runs.
     */
    ActivityController<AlvoliaPage> controller;
    AlvoliaPage page;
    AlvoliaController game;

    @Before
    public void setUp() {
        prefs(true, 1);
    }

    /** The intro seen or not and the keyboard mode, in the app's settings (those its start-up read too). */
    public static void prefs(boolean introShown, int keyboardMode) {
        // Each value is set on the live object and also committed to prefs, so code reading either
        // sees the same thing. commit writes synchronously, so the values are stored before the
        // level opens.
        AdsSettings settings = AdsSettings.get(RuntimeEnvironment.getApplication());
        settings.introShown = introShown;
        settings.keyboardMode = keyboardMode;
        settings.editor.putBoolean("INI_HELP", introShown).putInt("KEYBRD", keyboardMode).commit();
    }

    void open(int level) {
        controller = openLevel(level);
        page = controller.get();
        game = page.game;
    }

    /** The page after a recreate of the controller's activity. */
    void reattach() {
        // Runs the posted recreate first, then takes the new activity from the controller and
        // waits for it with TestApp.await.
        ShadowLooper.idleMainLooper();
        page = controller.get();
        TestApp.await(page);
        game = page.game;
    }

    static String answer(AlvoliaController game) {
        return game.puzzle.answers[game.selectedQuestion];
    }

    static String[] slots(AlvoliaController game) {
        // Holds one entry per letter of the selected word, where null marks an empty slot.
        return game.keyboard.getKeyState().slots;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment. The event is recycled after dispatch
        // because obtain hands it out from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void pressKey(KeyboardView keyboard, int row, int col, long holdMs) {
        View key = keyboard.keys[row][col];
        // Taps the centre of the key, worked out from its left, top, width and height and sent as
        // coordinates in the keyboard view.
        float x = key.getLeft() + key.getWidth() / 2f, y = key.getTop() + key.getHeight() / 2f;
        touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
        // The hold between down and up is 0 for a tap and 700 ms for a long press that opens the
        // key's popup.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        touch(keyboard, MotionEvent.ACTION_UP, x, y);
    }

    static void pressDelete(KeyboardView keyboard) {
        // Column keyCount(2) of row 2 is one past that row's letter keys; this helper presses it
        // as the delete key.
        pressKey(keyboard, 2, KeyboardLayout.keyCount(2), 0);
    }

    /** Types the letters with the page's input: keys of the keyboard (Ё by a long press) or tiles of the pool. */
    static void type(AlvoliaPage page, String letters) {
        for (char c : letters.toCharArray()) {
            String letter = String.valueOf(c);
            if (page.inputView instanceof KeyboardView) {
                KeyboardView keyboard = (KeyboardView) page.inputView;
                // The label lets the inner loop leave both loops at the first key carrying the
                // letter. A letter found on no key is skipped without any error.
                search:
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < KeyboardLayout.layout[row].length; col++) {
                        String[] key = KeyboardLayout.layout[row][col];
                        // A key's second label is its long-press letter, compared upper-cased with
                        // the typed letter; typing it needs a 700 ms hold.
                        boolean second = key.length > 1 && key[1].toUpperCase().equals(letter);
                        if (key[0].equals(letter) || second) {
                            pressKey(keyboard, row, col, second ? 700 : 0);
                            break search;
                        }
                    }
                }
            } else {
                // In pool mode the letter must be a tile still in the pool, which is slot -1.
                tapTile((LetterInputView) page.inputView, letter, -1);
            }
        }
        // Runs the work posted by the last press before callers read the slots.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the pool tile with the letter that sits in the slot (-1: in the pool). */
    static void tapTile(LetterInputView pool, String letter, int slot) {
        for (KeyButton[] row : pool.keys) {
            for (KeyButton tile : row) {
                // Only a visible, enabled tile in the requested slot counts. When letters repeat,
                // the first match in row order is tapped.
                if (tile.visible && tile.enabled && tile.slot == slot && letter.equals(tile.label)) {
                    touch(pool, MotionEvent.ACTION_DOWN, tile.bounds.centerX(), tile.bounds.centerY());
                    touch(pool, MotionEvent.ACTION_UP, tile.bounds.centerX(), tile.bounds.centerY());
                    // Allows 400 ms of main-looper time after each tap before the next tile is
                    // looked for.
                    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        }
        // Fails the test when no tile matches, instead of silently typing nothing.
        throw new AssertionError("no tile " + letter);
    }

    /** Types the missing letters of the selected word and lets the game move on. */
    static void solve(AlvoliaPage page) {
        String answer = answer(page.game);
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < answer.length(); i++) {
            // Letters already in their slots, such as those filled by a solved crossing word, are
            // left out so they are not typed twice. For example, answer "КОТ" with slot 1 holding
            // "О" types only "КТ".
            if (slots(page.game)[i] == null) missing.append(answer.charAt(i));
        }
        type(page, missing.toString());
        // One second lets the game check the word and move the selection on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The cell (row, col) on the board view, as the zoom engine shows it. */
    static RectF cell(AlvoliaView board, int row, int col) {
        ZoomEngine zoom = board.zoomEngine;
        // Maps a grid cell to the screen by adding index times cell size times scale to the zoom
        // bounds origin. For example, bounds.left 10, cellWidth 40, scale 1.5 and col 3 give left
        // 190 and right 250.
        float scale = zoom.getScale(), left = zoom.bounds.left + col * board.cellWidth * scale,
                top = zoom.bounds.top + row * board.cellHeight * scale;
        return new RectF(left, top, left + board.cellWidth * scale, top + board.cellHeight * scale);
    }

    static void tapCell(AlvoliaPage page, int row, int col) {
        RectF rect = cell(page.game.alvoliaView, row, col);
        touch(page.game.alvoliaView, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(page.game.alvoliaView, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        ShadowLooper.idleMainLooper();
    }

    /** A cell of the word that another word crosses: {row, col, the other word}. */
    static int[] crossing(AlvoliaController game, int q) {
        WordRange w = game.puzzle.ranges[q];
        for (int r = w.startRow; r <= w.endRow; r++) {
            for (int c = w.startCol; c <= w.endCol; c++) {
                // cellWords[r][c] holds the ids of the words through the cell. A second id of 0 or
                // more means two words cross there.
                int[] words = game.cellWords[r][c];
                // Returns the other word, whichever of the two entries holds q.
                if (words[1] >= 0) return new int[] {r, c, words[0] == q ? words[1] : words[0]};
            }
        }
        throw new AssertionError("no crossing in word " + q);
    }

    static List<LevelState> savedRows(AlvoliaPage page) throws Exception {
        // Runs the DAO query on the database executor and blocks on its Future, so the test thread
        // gets the rows directly.
        return page.database.executor.submit(() -> page.database.getGameDao().getAll()).get();
    }

    static LevelState savedRow(AlvoliaPage page, int level) throws Exception {
        // Returns null when no row was saved for the level.
        for (LevelState row : savedRows(page)) if (row.levelId == level) return row;
        return null;
    }

    /** Dark (text) pixels in the middle half of the rectangle. */
    static int darkPixels(View view, RectF rect) {
        // Draws the whole view into an offscreen bitmap so its pixels can be read.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Scans only the middle half of the rectangle, a quarter of its size in from each side,
        // clamped to the view's edges.
        for (int x = (int) Math.max(0, rect.left + rect.width() / 4); x < Math.min(view.getWidth(), rect.right - rect.width() / 4); x++) {
            for (int y = (int) Math.max(0, rect.top + rect.height() / 4); y < Math.min(view.getHeight(), rect.bottom - rect.height() / 4); y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel is dark when red plus green plus blue is under 330, out of a possible
                // 765. Black (0) counts and white (765) does not.
                if (Color.red(p) + Color.green(p) + Color.blue(p) < 330) count++;
            }
        }
        return count;
    }

    @Test
    public void levelIsDecodedAndTheBoardDrawsItsCluesAndSolvedLetters() {
        open(1);
        assertEquals(game.selectedQuestion, ((SingleLineQuestionView) page.findViewById(R.id.show_one_question)).selectedIndex);
        WordRange word = game.puzzle.ranges[game.selectedQuestion];
        // The clue cell of the selected word has dark text drawn in it.
        assertTrue(darkPixels(game.alvoliaView, cell(game.alvoliaView, word.clueRow, word.clueCol)) > 0);
        RectF first = cell(game.alvoliaView, word.startRow, word.startCol);
        // The word's first cell is empty before typing and shows a dark letter once the answer is
        // typed.
        assertEquals(0, darkPixels(game.alvoliaView, first));
        type(page, answer(game));
        assertTrue(darkPixels(game.alvoliaView, first) > 0);
    }

    /** The clue bar covers only the input's top strip (topGap), the answer slots lie below it and the input ends at the bottom. */
    static void assertInputBelowTheClueBar(AlvoliaPage page) {
        View input = (View) page.inputView, bar = page.findViewById(R.id.single_question);
        int topGap = app.telbelix.adapters.Dimens.get(page).topGap;
        // The input must reach the bottom of the root content.
        assertEquals(page.findViewById(R.id.alvolia_root_content).getHeight(), input.getBottom());
        if (input instanceof KeyboardView) {
            // The keyboard may slide under the clue bar by at most topGap. Its letter grid is
            // taller than topGap, so part of the grid always stays below the bar.
            assertTrue(bar.getBottom() <= input.getTop() + topGap);
            assertTrue(((KeyboardView) input).letterGrid.getHeight() > topGap);
        } else {
            // The letter pool may not overlap the bar at all.
            assertTrue(bar.getBottom() <= input.getTop());
        }
    }

    @Test
    public void theWholeBoardShowsCentredAtRestAndPinchZoomsAndDragPansIt() {
        open(0);
        AlvoliaView board = game.alvoliaView;
        RectF shown = board.zoomEngine.bounds;
        // At rest the board lies inside the view to within half a pixel, with equal left and right
        // margins and equal top and bottom margins to within 1 pixel.
        assertTrue(shown.left >= -0.5f && shown.top >= -0.5f);
        assertTrue(shown.right <= board.getWidth() + 0.5f && shown.bottom <= board.getHeight() + 0.5f);
        assertEquals(shown.left, board.getWidth() - shown.right, 1f);
        assertEquals(shown.top, board.getHeight() - shown.bottom, 1f);
        float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Finger 0 goes down first at x - 50, then the second pointer (index 1 shifted into the
        // action) joins with the fingers at x ± 50.
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 50, y, 0));
        board.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 50));
        // Six moves spread the fingers from 100 to 580 pixels apart. The second finger then lifts
        // at 290 each side, and finger 0 last at x - 290.
        for (int i = 1; i <= 6; i++) board.dispatchTouchEvent(fingers(down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 50 + 40 * i));
        board.dispatchTouchEvent(fingers(down + 140, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 290));
        board.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, x - 290, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(board.zoomEngine.getZoom() > 1.5f);

        float left = board.zoomEngine.bounds.left, top = board.zoomEngine.bounds.top;
        down = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five drag steps of (30, 20) move the finger (150, 100) in all. The shown bounds must
        // follow to within 40 pixels, which leaves room for touch slop.
        for (int i = 1; i <= 5; i++) board.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + 30 * i, y + 20 * i, 0));
        assertEquals(left + 150, board.zoomEngine.bounds.left, 40f);
        assertEquals(top + 100, board.zoomEngine.bounds.top, 40f);
    }

    /** Zoomed in only so far that the board's height still fits, a fling along the width goes on to the board's end. */
    @Test
    public void aFlingGoesOnAlongTheOnlyAxisThatScrolls() {
        open(0);
        AlvoliaView board = game.alvoliaView;
        RectF shown = board.zoomEngine.bounds;
        // A zoom of 1.18 without animation makes the board wider than the view while its height
        // still fits.
        board.zoomEngine.zoomTo(1.18f, false);
        assertTrue(shown.height() < board.getHeight() && shown.width() > board.getWidth());
        float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A quick leftward drag of 15 pixels every 10 ms, released at 40 ms, gives the fling its
        // speed.
        for (int i = 1; i <= 3; i++) board.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x - 15 * i, y, 0));
        // shown is the engine's own bounds object and is read again after the fling, so the test
        // relies on it being updated in place.
        float left = shown.left;
        board.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x - 45, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown.left < left - 5);
        // The fling ends with the board's right edge on the view's right edge.
        assertEquals(board.getWidth(), shown.right, 1f);
    }

    /** Two fingers spread by half each side of (x, y). */
    static MotionEvent fingers(long down, int action, float x, float y, float half) {
        // Builds two finger pointers with ids 0 and 1, at x - half and x + half on the same y.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].x = i == 0 ? x - half : x + half;
            at[i].y = y;
            at[i].pressure = 1f;
            at[i].size = 1f;
        }
        // The event time is always down + 20. Callers pass each step's time as down, so successive
        // events still move forward in time.
        return MotionEvent.obtain(down, down + 20, action, 2, ids, at, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void tapOnTheBoardSelectsAWordAndACrossingCellToggles() {
        open(0);
        int q = game.selectedQuestion;
        int[] cross = crossing(game, q);
        // Tapping the crossing cell picks the other word there, and a second tap on the same cell
        // goes back to q.
        tapCell(page, cross[0], cross[1]);
        assertEquals(cross[2], game.selectedQuestion);
        tapCell(page, cross[0], cross[1]);
        assertEquals(q, game.selectedQuestion);

        WordRange other = game.puzzle.ranges[cross[2]];
        for (int r = other.startRow; r <= other.endRow; r++) {
            // Walks the other word's start column for a cell where it is alone (second id
            // negative). Tapping such a cell selects that word without toggling.
            if (game.cellWords[r][other.startCol][1] < 0) {
                tapCell(page, r, other.startCol);
                assertEquals(cross[2], game.selectedQuestion);
                return;
            }
        }
        throw new AssertionError("no cell of word " + cross[2] + " alone");
    }

    @Test
    public void nextAndPreviousSkipSolvedWords() {
        open(0);
        Integer[] order = game.puzzle.order;
        // Opening a level selects the first word of puzzle.order.
        assertEquals((int) order[0], game.selectedQuestion);
        page.findViewById(R.id.go_to_next_question).performClick();
        assertEquals((int) order[1], game.selectedQuestion);
        solve(page);
        // With order[1] solved, next from order[0] skips it to order[2], and previous skips it
        // again back to order[0].
        game.selectQuestion(order[0]);
        page.findViewById(R.id.go_to_next_question).performClick();
        assertEquals((int) order[2], game.selectedQuestion);
        page.findViewById(R.id.go_to_prev_question).performClick();
        assertEquals((int) order[0], game.selectedQuestion);
    }

    @Test
    public void questionListSelectsAWordAndCloses() {
        open(0);
        RecyclerView list = page.findViewById(R.id.alvolia_question_list);
        page.findViewById(R.id.questionListButton).performClick();
        // Allows 100 ms for the list to open.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, game.alvoliaView.getVisibility());
        // Picks the word two on from the selected one, wrapping around; with 5 words and word 4
        // selected, q is 1. The list position is used as the word id.
        int q = (game.selectedQuestion + 2) % game.puzzle.answers.length;
        list.findViewHolderForAdapterPosition(q).itemView.performClick();
        assertEquals(q, game.selectedQuestion);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, game.alvoliaView.getVisibility());
    }

    @Test
    public void longPressOnTheClueBarCopiesTheClue() {
        open(0);
        View clue = page.findViewById(R.id.show_one_question);
        touch(clue, MotionEvent.ACTION_DOWN, 30, 30);
        // Holding for one second makes a long press on the clue bar.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(clue, MotionEvent.ACTION_UP, 30, 30);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the clue formatted as the page shows it, and the popup closes after
        // the copy.
        assertEquals(QuestionLayoutData.format(game.puzzle.clues[game.selectedQuestion]),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void keyboardTypesLettersAndLongPressTypesYo() {
        open(0);
        assertInputBelowTheClueBar(page);
        KeyboardView keyboard = (KeyboardView) page.inputView;
        String answer = answer(game);
        type(page, answer.substring(0, 2));
        assertEquals(answer.substring(0, 2), slots(game)[0] + slots(game)[1]);
        // The key at row 0, column 4 is held for 700 ms to open its popup; on release it types Ё
        // into slot 2.
        View e = keyboard.keys[0][4];
        touch(keyboard, MotionEvent.ACTION_DOWN, e.getLeft() + 5, e.getTop() + 5);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, keyboard.popup.getVisibility());
        touch(keyboard, MotionEvent.ACTION_UP, e.getLeft() + 5, e.getTop() + 5);
        assertEquals("Ё", slots(game)[2]);
        assertEquals(View.INVISIBLE, keyboard.popup.getVisibility());
    }

    @Test
    public void letterPoolTypesATappedTileTakesItBackAndRemoveLettersLeavesTheNeededOnes() {
        // Keyboard mode 0 opens the letter pool instead of the keyboard.
        prefs(true, 0);
        open(0);
        LetterInputView pool = (LetterInputView) page.inputView;
        assertInputBelowTheClueBar(page);
        String answer = answer(game);
        type(page, answer.substring(0, 2));
        assertEquals(answer.substring(0, 2), slots(game)[0] + slots(game)[1]);
        // Tapping the tile now in slot 1 sends it back to the pool and empties the slot, leaving
        // only slot 0 filled.
        tapTile(pool, answer.substring(1, 2), 1);
        assertNull(slots(game)[1]);
        assertEquals(answer.length() - 1, game.keyboard.getKeyState().freeSlots);

        page.AskForHelp(null);
        // Remove letters leaves as many visible tiles as the answer has letters.
        page.findViewById(R.id.alvolia_help_rem_letters).performClick();
        StringBuilder tiles = new StringBuilder();
        for (KeyButton[] row : pool.keys) for (KeyButton tile : row) if (tile.visible) tiles.append(tile.label);
        assertEquals(answer.length(), tiles.length());
        // deleteCharAt(indexOf(...)) throws when one of the answer's letters is missing, so this
        // loop checks that the tiles are exactly the answer's letters, repeats included.
        for (char c : answer.toCharArray()) tiles.deleteCharAt(tiles.indexOf(String.valueOf(c)));
    }

    /** The screen's size changes in place (split screen): tiles typed into the answer slots stay in them. */
    @Test
    public void resizedLetterPoolKeepsTheTypedTilesInTheirSlots() {
        prefs(true, 0);
        open(0);
        LetterInputView pool = (LetterInputView) page.inputView;
        type(page, answer(game).substring(0, 2));
        // A wider screen changes size in place, so pool and its tiles are still the same objects
        // afterwards.
        RuntimeEnvironment.setQualifiers("w400dp-h740dp-xhdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        // 400 dp at xhdpi (2 px per dp) is 800 px.
        assertEquals(800, pool.getWidth());
        int placed = 0;
        for (KeyButton[] row : pool.keys) {
            for (KeyButton tile : row) {
                if (tile.slot == -1) continue;
                // Each placed tile must sit exactly on its answer-slot rectangle after the resize.
                assertEquals(pool.suggestionRects[tile.slot], tile.bounds);
                placed++;
            }
        }
        // The two typed tiles, and no others, are in slots.
        assertEquals(2, placed);
    }

    @Test
    public void deleteRemovesTypedLettersButNotTheCrossingOnes() {
        open(0);
        int[] cross = crossing(game, game.selectedQuestion);
        // Solving the first word also fills the crossing cell of the other word.
        solve(page);
        game.selectQuestion(cross[2]);
        WordRange word = game.puzzle.ranges[cross[2]];
        // Finds the offset of the crossing cell in the other word. One of the two differences is 0
        // because the word runs along one axis, so start (2, 3) and cross (2, 6) give 3.
        int given = cross[0] - word.startRow + cross[1] - word.startCol;
        String answer = answer(game);
        assertEquals(answer.substring(given, given + 1), slots(game)[given]);
        // Every copy of the given letter is removed from the answer before two letters are taken,
        // so none of the typed letters is the given one.
        type(page, answer.replace(answer.substring(given, given + 1), "").substring(0, 2));
        // Three deletes for two typed letters: the third must leave the crossing letter in place.
        for (int i = 0; i < 3; i++) pressDelete((KeyboardView) page.inputView);
        for (int i = 0; i < answer.length(); i++) {
            assertEquals(i == given ? answer.substring(i, i + 1) : null, slots(game)[i]);
        }
        assertEquals(answer.substring(given, given + 1), game.alvoliaView.letters[cross[0]][cross[1]]);
    }

    @Test
    public void aRightWordIsFixedCountedSavedAndTheNextOneChosen() throws Exception {
        open(0);
        int q = game.selectedQuestion;
        WordRange word = game.puzzle.ranges[q];
        type(page, answer(game));
        // After a right word the game and the letter grid are in mode 1. The next test shows mode
        // 2 after a wrong word and 0 again after a delete.
        assertEquals(1, game.mode);
        assertEquals(1, ((KeyboardView) page.inputView).letterGrid.mode);
        assertTrue(WordUtil.isWordSolved(game.progress, q));
        assertEquals(1, GameStats.solvedCount);
        // The word's first letter is now fixed on the board.
        assertEquals(game.puzzle.answers[q].substring(0, 1), game.alvoliaView.letters[word.startRow][word.startCol]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(q, game.selectedQuestion);
        assertFalse(WordUtil.isWordSolved(game.progress, game.selectedQuestion));
        // Level 0's saved row has the word's bit (1 << q) set in bits.
        assertTrue((savedRow(page, 0).bits & 1L << q) != 0);
    }

    @Test
    public void aWrongWordShowsTheErrorStateUntilALetterIsDeleted() {
        open(0);
        int q = game.selectedQuestion;
        String answer = answer(game);
        // The last letter is swapped for Я, or for Ю when the answer already ends in Я, so the
        // typed word is always wrong.
        type(page, answer.substring(0, answer.length() - 1) + (answer.endsWith("Я") ? "Ю" : "Я"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, game.mode);
        assertEquals(2, ((KeyboardView) page.inputView).letterGrid.mode);
        assertFalse(WordUtil.isWordSolved(game.progress, q));
        assertEquals(q, game.selectedQuestion);
        pressDelete((KeyboardView) page.inputView);
        assertEquals(0, game.mode);
    }

    @Test
    public void helpWindowOpensTheLetterOfTheFirstEmptyCell() {
        open(0);
        String answer = answer(game);
        page.findViewById(R.id.helpButton).performClick();
        HelpWindowLayout help = page.findViewById(R.id.alvolia_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The help window hides the board while it is shown.
        assertEquals(View.INVISIBLE, game.alvoliaView.getVisibility());
        assertEquals(QuestionLayoutData.format(game.puzzle.clues[game.selectedQuestion]), help.questionText.getText().toString());
        page.findViewById(R.id.alvolia_help_open_letter).performClick();
        assertEquals(View.INVISIBLE, help.getVisibility());
        WordRange word = game.puzzle.ranges[game.selectedQuestion];
        assertEquals(answer.substring(0, 1), game.alvoliaView.letters[word.startRow][word.startCol]);
        // The revealed flag is kept per cell, at index row * columns + col of the board.
        assertTrue(WordUtil.isRevealed(game.progress, word.startRow * game.puzzle.columns + word.startCol));
        assertEquals(answer.substring(0, 1), slots(game)[0]);
    }

    /** On a short landscape screen the help window's cells shrink, and stay square with the hand sized to them. */
    @Test
    @Config(qualifiers = "w740dp-h360dp-xhdpi")
    public void helpWindowCellsStaySquareOnAShortScreen() {
        open(0);
        page.findViewById(R.id.helpButton).performClick();
        ShadowLooper.idleMainLooper();
        HelpWindowLayout help = page.findViewById(R.id.alvolia_help);
        View cells = help.cellsView;
        assertEquals(cells.getMeasuredHeight(), cells.getHeight());
        // The strip is nine square cells wide, and the hand is 1.2 cells wide, truncated to whole
        // pixels.
        assertEquals(9 * cells.getHeight(), cells.getWidth());
        assertEquals((int) (cells.getHeight() * 1.2f), help.handView.getWidth());
    }

    @Test
    public void helpRemovesTheKeysOfLettersNotInTheAnswer() {
        open(0);
        page.findViewById(R.id.helpButton).performClick();
        page.findViewById(R.id.alvolia_help_rem_letters).performClick();
        assertOnlyKeysOfTheAnswer(page);
        // revealedMask gets the selected word's bit once its wrong letters are removed.
        assertTrue((game.revealedMask & 1 << game.selectedQuestion) != 0);
    }

    static void assertOnlyKeysOfTheAnswer(AlvoliaPage page) {
        KeyboardView keyboard = (KeyboardView) page.inputView;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < KeyboardLayout.keyCount(row); col++) {
                String letter = KeyboardLayout.layout[row][col][0];
                // A key must be enabled exactly when the answer contains its first label. The
                // failure message names the letter.
                assertEquals(letter, answer(page.game).contains(letter), !keyboard.keys[row][col].disabled);
            }
        }
    }

    @Test
    public void helpShowsTheAnswerAsOpenedCells() {
        open(0);
        int q = game.selectedQuestion;
        WordRange word = game.puzzle.ranges[q];
        page.findViewById(R.id.helpButton).performClick();
        page.findViewById(R.id.alvolia_help_show_answer).performClick();
        assertTrue(WordUtil.isWordSolved(game.progress, q));
        // Walks the word's columns along its start row. Each cell must be revealed and hold the
        // answer's letter.
        for (int c = word.startCol; c <= word.endCol; c++) {
            assertEquals(game.puzzle.answers[q].substring(c - word.startCol, c - word.startCol + 1), game.alvoliaView.letters[word.startRow][c]);
            assertTrue(WordUtil.isRevealed(game.progress, word.startRow * game.puzzle.columns + c));
        }
        // Three seconds later the game must have moved to another word.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(q, game.selectedQuestion);
    }

    @Test
    public void handHintShowsOnceAndASolvedWordSaysAlreadySolved() {
        open(0);
        HelpWindowLayout help = page.findViewById(R.id.alvolia_help);
        page.findViewById(R.id.helpButton).performClick();
        assertEquals(View.VISIBLE, help.handView.getVisibility());
        // INI_HAND is saved when the hand is first shown, so it is not shown again later.
        assertTrue(AdsSettings.get(page).prefs.getBoolean("INI_HAND", false));
        back(page);
        assertEquals(View.INVISIBLE, help.getVisibility());

        int q = game.selectedQuestion;
        solve(page);
        game.selectQuestion(q);
        page.findViewById(R.id.helpButton).performClick();
        // On a solved word the window shows only the already-done text, with no hand and no
        // open-letter or show-answer buttons.
        assertEquals(View.GONE, help.handView.getVisibility());
        assertEquals(View.VISIBLE, help.alreadyDoneText.getVisibility());
        assertEquals(View.GONE, help.openLetterButton.getVisibility());
        assertEquals(View.GONE, help.showAnswerButton.getVisibility());
    }

    @Test
    public void settingsDialogSwitchesSoundAndKeyboardMode() {
        open(0);
        // With key sound on, the keyboard style holds an audio object, and switching sound off
        // drops it.
        assertNotNull(((KeyboardView) page.inputView).style.audio);
        Dialog dialog = settingsDialog();
        ((SwitchCompat) dialog.findViewById(R.id.ks_key_sound_switch)).performClick();
        dialog.findViewById(R.id.ks_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AdsSettings.get(page).prefs.getBoolean("KEY_SND", true));
        assertNull(((KeyboardView) page.inputView).style.audio);

        dialog = settingsDialog();
        dialog.findViewById(R.id.ks_anagram).performClick();
        dialog.findViewById(R.id.ks_close).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the anagram option saves keyboard mode 0.
        assertEquals(0, AdsSettings.get(page).prefs.getInt("KEYBRD", 1));
        // No recreate is called here; reattach picks up the activity the controller holds after
        // the change, and that page shows the letter pool.
        reattach();
        assertTrue(page.inputView instanceof LetterInputView);
    }

    Dialog settingsDialog() {
        page.findViewById(R.id.sa_settings_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found through its fragment tag once the click's posted work has run.
        return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("SwSettings")).getDialog();
    }

    /** The theme type (what the page chooses by it) and the night flag (what the colours follow) agree with the setting. */
    static void assertTheme(android.app.Activity page, int theme) {
        assertEquals(theme, AdsSettings.get(page).prefs.getInt("APP_THM", 0));
        assertEquals(theme, AttrResolver.getThemeType(page.getTheme()));
        // Theme type 2 goes with night mode; any other type goes with day.
        assertEquals(theme == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO, AttrResolver.getNightModeFlag(page));
    }

    @Test
    public void dayNightButtonRedrawsTheWholePageInTheOtherThemeAndTheStartScreenFollows() {
        open(0);
        page.findViewById(R.id.sa_day_and_night_btn).performClick();
        // The button recreates the page in theme 2, so page and game are taken again.
        reattach();
        assertTheme(page, 2);
        assertEquals(2, game.alvoliaView.getThemeType());
        assertTrue(((KeyboardView) page.inputView).darkTheme);
        back(page);
        // The start screen, once restarted, reads the same setting.
        startScreen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTheme(startScreen.get(), 2);

        open(0);
        assertEquals(2, game.alvoliaView.getThemeType());
        // A second switch goes from theme 2 back to theme 1.
        page.findViewById(R.id.sa_day_and_night_btn).performClick();
        reattach();
        assertTheme(page, 1);
        assertEquals(1, game.alvoliaView.getThemeType());
        assertFalse(((KeyboardView) page.inputView).darkTheme);
    }

    @Test
    public void firstRunShowsTheInitialHelpOnceAndKeepsItAcrossARecreate() {
        prefs(false, 1);
        open(0);
        // The intro flag is saved as soon as the intro is shown, before it is closed.
        assertTrue(AdsSettings.get(page).prefs.getBoolean("INI_HELP", false));
        controller.recreate();
        reattach();
        // After the recreate, the restored InitialHelp fragment still shows its dialog.
        DialogFragment help = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("InitialHelp");
        assertTrue(help.getDialog().isShowing());
        help.getDialog().findViewById(R.id.help_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(help.getDialog() != null && help.getDialog().isShowing());
        open(0);
        // When the level is opened again with the flag saved, no intro is shown.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("InitialHelp"));
    }

    @Test
    public void contactUsInTheHelpWindowWritesAMail() {
        open(0);
        page.findViewById(R.id.helpButton).performClick();
        page.findViewById(R.id.alvolia_contact_us).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void backClosesTheHelpWindowAndTheListBeforeLeaving() {
        open(0);
        page.findViewById(R.id.helpButton).performClick();
        // Back first closes the help window and the back arrow closes the list. Only a back press
        // with nothing open finishes the page.
        back(page);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.alvolia_help).getVisibility());
        page.findViewById(R.id.questionListButton).performClick();
        page.findViewById(R.id.sa_back_arrow).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.alvolia_question_list).getVisibility());
        assertEquals(View.VISIBLE, game.alvoliaView.getVisibility());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    static void back(AlvoliaPage page) {
        // Sends a full back-key press, down then up.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void screenStaysOnUntilFourIdleMinutes() {
        open(0);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 241 seconds, just past four minutes without input, clears the keep-screen-on flag, and
        // any touch sets it again.
        ShadowLooper.idleMainLooper(241, TimeUnit.SECONDS);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        touch(page.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void progressIsSavedOnPauseAndRestoredWhenTheLevelIsOpenedAgain() throws Exception {
        open(0);
        // solved is the first word, finished by solve. letter is the first letter of the next
        // selected word, opened through help.
        int solved = game.selectedQuestion;
        solve(page);
        WordRange word = game.puzzle.ranges[game.selectedQuestion];
        String letter = answer(game).substring(0, 1);
        page.AskForHelp(null);
        page.OnRequestOpenLetter(null);
        controller.pause().stop().destroy();
        GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
        // Runs finish on the app's level states through the database executor and waits for it, so
        // the saved states are written before the level opens again.
        page.database.executor.submit(() -> app.appState.levelStates.finish()).get();

        open(0);
        assertTrue(WordUtil.isWordSolved(game.progress, solved));
        WordRange first = game.puzzle.ranges[solved];
        assertEquals(game.puzzle.answers[solved].substring(0, 1), game.alvoliaView.letters[first.startRow][first.startCol]);
        assertEquals(letter, game.alvoliaView.letters[word.startRow][word.startCol]);
        // The cell opened through help is flagged in imageMask after the reload.
        assertTrue(game.alvoliaView.imageMask[word.startRow][word.startCol]);
        assertFalse(WordUtil.isWordSolved(game.progress, game.selectedQuestion));
    }

    @Test
    public void recreateKeepsTheSelectedWordAndItsRemovedLetters() {
        open(0);
        int q = game.puzzle.order[2];
        game.selectQuestion(q);
        page.AskForHelp(null);
        page.OnRequestRemoveLetters(null);
        controller.recreate();
        reattach();
        assertEquals(q, game.selectedQuestion);
        // Only the selected word's bit is set, and after the recreate the keys are still limited
        // to its letters.
        assertEquals(1 << q, game.revealedMask);
        assertOnlyKeysOfTheAnswer(page);
    }

    @Test
    public void lastWordOpensTheEndPageAndTheTileShowsTheLevelSolved() throws Exception {
        open(2);
        // Solves at most 30 times, stopping once the last word finishes the page.
        for (int i = 0; i < 30 && !page.isFinishing(); i++) solve(page);
        Intent end = shadowOf(page).getNextStartedActivity();
        assertEquals(GameEndPage.class.getName(), end.getComponent().getClassName());
        // No help was used, so every cell was typed and the fill is 100 percent.
        assertEquals(100f, end.getFloatExtra("solmevel.fill_percent", 0f), 0.01f);
        // A solved level saves a progressCount larger than the number of Thresholds.levels
        // entries, and the level tiles read the same value.
        assertTrue(savedRow(page, 2).progressCount > model.Thresholds.levels.length);
        // The level tiles read the same states.
        assertTrue(((LevelState[]) page.puzzleData.levels)[2].progressCount > model.Thresholds.levels.length);
    }
}
