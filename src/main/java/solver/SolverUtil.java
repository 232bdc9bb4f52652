/*
 * tryFill clears the mask and sets every cell of each solved word with place. It then adds the
 * saved opened cells and asks canPlace of every word, so a single word with an unfilled cell makes
 * the replay fail.
 */
package solver;

import crossword.QuestionLayoutData;
import crossword.SolverState;
import crossword.WordRange;

import storage.LevelState;

/**
 * Replays saved progress on a cell mask, to check that it fits the level. Cell c = row * columns +
 * col is bit c of maskLow for c < 60, else bit c - 60 of maskHigh, as in LevelState's opened cells.
 */
public final class SolverUtil {
    private SolverUtil() {}

    /**
     * Places the solved words and the opened cells of the saved state. Returns true when they
     * cover every cell of every word, so nothing is left to solve.
     */
    public static boolean tryFill(SolverState state, QuestionLayoutData puzzle, LevelState level) {
        // Cleared first so that a reused SolverState carries no cells from another level.
        state.maskLow = 0L;
        state.maskHigh = 0L;
        long solved = level.solvedBits();
        for (int i = 0; i < puzzle.ranges.length; ++i) {
            // Bit i of the solved bits stands for word i of puzzle.ranges.
            if ((solved & (1L << i)) != 0L) place(state, puzzle.columns, puzzle.ranges[i]);
        }
        state.maskLow |= level.markedBits0;
        state.maskHigh |= level.markedBits1;
        // Words not marked solved still pass when opened cells and crossing words cover them.
        for (WordRange range : puzzle.ranges) {
            if (!canPlace(state, puzzle.columns, range)) return false;
        }
        return true;
    }

    /** Marks every cell of the word as filled. */
    public static void place(SolverState state, int columns, WordRange range) {
        for (int r = range.startRow; r <= range.endRow; ++r)
            for (int c = range.startCol; c <= range.endCol; ++c) {
                // Cells are numbered row by row: with 9 columns, row 6 col 7 is cell 61, which
                // goes to bit 1 of maskHigh.
                int cell = r * columns + c;
                if (cell < 60) state.maskLow |= 1L << cell;
                else state.maskHigh |= 1L << (cell - 60);
            }
    }

    /** True when every cell of the word is already filled, so the word counts as solved. */
    public static boolean canPlace(SolverState state, int columns, WordRange range) {
        for (int r = range.startRow; r <= range.endRow; ++r)
            for (int c = range.startCol; c <= range.endCol; ++c) {
                int cell = r * columns + c;
                long bit = cell < 60 ? state.maskLow & (1L << cell) : state.maskHigh & (1L << (cell - 60));
                // Stops at the first empty cell.
                if (bit == 0L) return false;
            }
        return true;
    }
}
