/*
 * The arrays run in parallel, indexed by question number, and the constructor sizes all of them to
 * n. The order array holds Integers so that it can be sorted with the comparator. The comparator
 * reads ranges, so every entry of ranges must be filled before sorting.
 */
package crossword;

import java.util.Comparator;
import java.util.Random;

/**
 * One decoded level: answers, clues, word ranges, grid size, the letter pool of each question for
 * the compact input, and the display order of the questions.
 */
public final class QuestionLayoutData {
    /** Letters offered by the compact input: two rows of seven tiles. */
    public static final int POOL_SIZE = 14;

    public final WordRange[] ranges;
    public final String[] answers;
    public final String[] clues;
    public int rows, columns;
    public final Random random = new Random();
    public final String[][] letterPools;
    public final boolean[][] poolMask;
    public final Integer[] order;
    /** Horizontal words first, then vertical ones, each by clue cell, row by row. */
    public final Comparator<Integer> comparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer a, Integer b) {
            WordRange ra = ranges[a], rb = ranges[b];
            // A word whose start and end rows are equal is horizontal (0); any other word is
            // vertical (1). A horizontal word at clue (2,5) against a vertical one at (0,0) gives
            // -1, so the horizontal word comes first.
            int va = ra.startRow == ra.endRow ? 0 : 1, vb = rb.startRow == rb.endRow ? 0 : 1;
            if (va != vb) return va - vb;
            if (ra.clueRow != rb.clueRow) return ra.clueRow - rb.clueRow;
            return ra.clueCol - rb.clueCol;
        }
    };

    public QuestionLayoutData(int n) {
        ranges = new WordRange[n];
        answers = new String[n];
        clues = new String[n];
        // Each question gets POOL_SIZE slots, which stay null (letters) and false (mask) until
        // they are filled.
        letterPools = new String[n][POOL_SIZE];
        poolMask = new boolean[n][POOL_SIZE];
        order = new Integer[n];
    }

    /** Position of question q in the display order, -1 if absent. */
    public int positionOf(int q) {
        // Each entry is unboxed for the comparison, so the order array must be fully filled before
        // this is called.
        for (int i = 0; i < order.length; ++i)
            if (order[i] == q) return i;
        return -1;
    }

    /**
     * The clue as one line of text: the cell marks are dropped (the soft hyphen mark and the
     * paragraph mark), and a forced line break becomes a space.
     */
    public static String format(String clue) {
        // A backslash marks the forced break, and each backslash becomes one space.
        return clue.replace("\u00b6", "").replace("\u00a6", "").replace('\\', ' ');
    }
}
