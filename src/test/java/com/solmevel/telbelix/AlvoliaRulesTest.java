/*
 * Checks, on Robolectric with a fixed phone screen, the rules the crossword screen depends on.
 * Each test opens a level through open, which keeps the page and its controller in shared fields,
 * then reads the controller's puzzle, progress and view. One test walks every level of the pack
 * and rebuilds its grid from the answers. Others solve a word through its crossing words and
 * opened letters, check how revealed-cell bits split between two 64-bit masks, and feed hand-made
 * saved states to see how a level reopens.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import crossword.QuestionLayoutData;
import crossword.SolverState;
import crossword.WordRange;
import model.Thresholds;
import solver.SolverUtil;
import storage.LevelState;
import telbelix.controller.AlvoliaController;
import words.WordUtil;

/** The rules the game screen rests on: the level pack's decoding, crossing letters, opened cells, saved states. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AlvoliaRulesTest extends TestApp {
    /**
     * Both fields are reassigned by every open call, so what they hold always belongs to the last
     * level opened.
     */
    AlvoliaPage page;
    AlvoliaController game;

    @Before
    public void setUp() {
        AlvoliaPageTest.prefs(true, 1);
    }

    /**
     * Starts the level's page through openLevel and keeps its controller, which the tests read for
     * puzzle, progress and selection.
     */
    void open(int level) {
        page = this.<AlvoliaPage>openLevel(level).get();
        game = page.game;
    }

    @Test
    public void everyLevelOfThePackDecodesIntoWordsThatFitTogether() {
        open(0);
        int levels = page.puzzleData.size();
        assertTrue(levels >= 3);
        for (int level = 0; level < levels; level++) {
            open(level);
            QuestionLayoutData puzzle = game.puzzle;
            String[][] cells = new String[puzzle.rows][puzzle.columns];
            for (int q = 0; q < puzzle.answers.length; q++) {
                WordRange word = puzzle.ranges[q];
                assertFalse(puzzle.clues[q].isEmpty());
                assertEquals(puzzle.answers[q].length(), word.length());
                // A word runs along one row or one column, never diagonally.
                assertTrue(word.startRow == word.endRow || word.startCol == word.endCol);
                StringBuilder pool = new StringBuilder(String.join("", puzzle.letterPools[q]));
                for (int i = 0; i < word.length(); i++) {
                    // The row stays fixed for a horizontal word and the column for a vertical one:
                    // a word starting at row 2, column 3 along its row puts letter i=1 at 2,4.
                    int r = word.startRow + (word.startRow == word.endRow ? 0 : i), c = word.startCol + (word.startRow == word.endRow ? i : 0);
                    String letter = puzzle.answers[q].substring(i, i + 1);
                    // A cell set by an earlier word must already hold the same letter, which is
                    // how crossings are checked.
                    assertTrue(level + ": crossing letters differ at " + r + "," + c, cells[r][c] == null || cells[r][c].equals(letter));
                    cells[r][c] = letter;
                    // Each answer letter is taken out of the word's pool once; a letter missing
                    // from the pool makes indexOf return -1 and deleteCharAt throw, so a repeated
                    // letter needs repeated pool entries.
                    pool.deleteCharAt(pool.indexOf(letter));
                }
            }
            // No clue cell may fall on a cell that holds an answer letter.
            for (WordRange word : puzzle.ranges) assertNull(level + ": a clue on a letter cell", cells[word.clueRow][word.clueCol]);
        }
    }

    @Test
    public void aWordFilledByCrossingWordsAndOpenedLettersIsSolved() {
        open(0);
        int q = game.selectedQuestion, crossings = 0, helps = 0;
        WordRange word = game.puzzle.ranges[q];
        for (int r = word.startRow; r <= word.endRow; r++) {
            for (int c = word.startCol; c <= word.endCol; c++) {
                int[] words = game.cellWords[r][c];
                // A negative second entry means no other word passes through this cell, so it is
                // not a crossing.
                if (words[1] < 0) continue;
                crossings++;
                // Selects whichever of the two words is not q and solves it, which fills the
                // shared cell.
                game.selectQuestion(words[0] == q ? words[1] : words[0]);
                AlvoliaPageTest.solve(page);
            }
        }
        game.selectQuestion(q);
        // Once the crossing words are solved, the keyboard leaves free only the cells of q that no
        // crossing filled.
        assertEquals(crossings, word.length() - game.keyboard.getKeyState().freeSlots);
        // The helps bound stops the loop even if opening letters never completes the word.
        while (!WordUtil.isWordSolved(game.progress, q) && helps < word.length()) {
            page.AskForHelp(null);
            page.OnRequestOpenLetter(null);
            helps++;
        }
        assertTrue(WordUtil.isWordSolved(game.progress, q));
        // Each help opens exactly one letter, so the count equals the cells no crossing word
        // filled.
        assertEquals(word.length() - crossings, helps);
    }

    @Test
    public void openedCellsFromSixtyOnAreKeptInTheHighMask() {
        LevelState state = new LevelState(0);
        WordUtil.markRevealed(state, 59);
        WordUtil.markRevealed(state, 62);
        // Cell 59 is bit 59 of the low mask, while cell 62 goes to the high mask as 62 minus 60,
        // bit 2.
        assertEquals(1L << 59, state.markedBits0);
        assertEquals(1L << 2, state.markedBits1);
        assertTrue(WordUtil.isRevealed(state, 62));
        // Bit 2 of the high mask is not read back as cell 2.
        assertFalse(WordUtil.isRevealed(state, 2));

        // A 9-column grid: row 6, columns 5 to 8 are the cells 59 to 62.
        WordRange word = new WordRange();
        word.startRow = word.endRow = 6;
        word.startCol = 5;
        word.endCol = 8;
        SolverState cells = new SolverState();
        // With 9 columns a cell is row*9+col, so 6*9+5=59 lands in maskLow, and 60, 61 and 62 set
        // bits 0 to 2 of maskHigh, giving 7.
        SolverUtil.place(cells, 9, word);
        assertEquals(1L << 59, cells.maskLow);
        assertEquals(7L, cells.maskHigh);
        assertTrue(SolverUtil.canPlace(cells, 9, word));
        // Now spanning rows 6 to 7 and columns 5 to 8, the range is not a single row or column,
        // and canPlace refuses it.
        word.endRow = 7;
        assertFalse(SolverUtil.canPlace(cells, 9, word));
    }

    @Test
    public void savedStateThatDoesNotFitTheLevelIsRebuiltAndASolvedLevelOpensFilled() throws Exception {
        open(0);
        LevelState[] saved = ((GlobalApp) RuntimeEnvironment.getApplication()).appState.levelStates.data;
        // The checks below expect this hand-made row for level 1 to be rebuilt on opening into a
        // partial set of solved words within the level's answer count.
        saved[1] = new LevelState(1, 1L << 19, 0L, 0L, (byte) 3);
        // The last argument is one past the thresholds table, and the checks below expect level 2
        // to open fully solved.
        saved[2] = new LevelState(2, 0L, 0L, 0L, (byte) (Thresholds.levels.length + 1));

        open(1);
        // One bit per answer: with 5 answers this is 31.
        long all = (1L << game.puzzle.answers.length) - 1;
        long solved = game.progress.solvedBits();
        // Some words are solved, no bit lies beyond the answers, and not all of them are solved.
        assertTrue(solved != 0 && (solved & ~all) == 0 && solved != all);
        // The rebuilt state is also what is saved for level 1.
        assertEquals(solved, AlvoliaPageTest.savedRow(page, 1).solvedBits());
        int q = Long.numberOfTrailingZeros(solved);
        WordRange word = game.puzzle.ranges[q];
        // The lowest solved word shows its first letter in its start cell.
        assertEquals(game.puzzle.answers[q].substring(0, 1), game.alvoliaView.letters[word.startRow][word.startCol]);
        // The selection does not rest on a solved word.
        assertNotEquals(q, game.selectedQuestion);

        open(2);
        assertEquals((1L << game.puzzle.answers.length) - 1, game.progress.solvedBits());
        for (WordRange each : game.puzzle.ranges) {
            // On the solved level, every word's last cell holds a letter.
            assertTrue(game.alvoliaView.letters[each.endRow][each.endCol] != null);
        }
    }
}
