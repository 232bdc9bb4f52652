/*
 * Tracks a level's solving progress by counting, per word, how many of its cells are still empty,
 * and setting that word's bit in progress.bits when the count reaches zero. cellWords maps each
 * cell to the indices of the words running through it, and negative entries are skipped.
 * recordCell and recordSolved both go through that map, so a single letter or a whole answer can
 * complete crossing words. remaining, cellWords, puzzle and progress must be filled before the
 * first call.
 */
package adapters;

import android.os.SystemClock;

import tasks.Callback;

import crossword.QuestionLayoutData;
import crossword.WordRange;

import storage.LevelState;

/**
 * The answer history of one level: how many cells of each word are still empty, which words were
 * visited, and the solved bits it sets when a word is completed, by its own answer or by crossings.
 */
public final class ScanwordState {
    /**
     * Empty-cell count per word index; the 64 entries match the 64 bits of a long, one bit per
     * word.
     */
    public final int[] remaining = new int[64];
    public int visitedMask, previousIndex, lastIndex, count;
    public QuestionLayoutData puzzle;
    public LevelState progress;
    public Callback callback;
    public int[][][] cellWords;
    public long initialSolvedMask;
    public final Clock clock = new Clock();

    /** Time source for the side lists' touch stamps. */
    public static final class Clock {
        public long now() {
            return SystemClock.uptimeMillis();
        }
    }

    /**
     * Word q is solved. Called before its letters are written into letters, so each of its cells
     * that is still empty counts down the words through it, which completes crossing words.
     */
    public void recordSolved(int q, String[][] letters) {
        // Walks every cell from the range's start to its end row and column, so each cell of a
        // horizontal or vertical word is visited once.
        WordRange range = puzzle.ranges[q];
        for (int r = range.startRow; r <= range.endRow; ++r)
            for (int c = range.startCol; c <= range.endCol; ++c)
                if (letters[r][c] == null) recordCell(r, c);
        // Example: a 5-letter word with 2 letters already in place calls recordCell 3 times, which
        // also lowers its own count; it is then set to 0 directly.
        remaining[q] = 0;
        progress.bits |= 1L << q;
    }

    /** A letter was put into the empty cell (row, col): the words through it lose one empty cell. */
    public void recordCell(int row, int col) {
        for (int w : cellWords[row][col]) {
            // The test is <= 0 rather than == 0, so a count pushed below zero still sets the bit;
            // bits are only ORed in, so setting one twice changes nothing.
            if (w >= 0 && --remaining[w] <= 0) progress.bits |= 1L << w;
        }
    }

    public boolean isComplete() {
        // Mask of the low count bits: with count 3, all is binary 111, so words 0, 1 and 2 must
        // all be solved.
        long all = (1L << count) - 1L;
        return (progress.solvedBits() & all) == all;
    }
}
