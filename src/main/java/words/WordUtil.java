/*
 * Static bit and string rules over LevelState and letter lines. The mark and test methods share
 * the same cell split, so a cell marked here reads back through isRevealed.
 */
package words;

import storage.LevelState;

/**
 * Game rules on the saved progress: word q is solved when bit q of the solved mask is set; an
 * opened (hinted) cell c = row * columns + col is bit c of markedBits0 for c < 60, else bit c - 60
 * of markedBits1 (the split the progress transfer carries).
 */
public final class WordUtil {
    private WordUtil() {}

    public static boolean isWordSolved(LevelState progress, int q) {
        // A negative q is never solved. q from 20 to 63 finds no bit, because solvedBits keeps
        // only bits 0..19.
        return q >= 0 && (progress.solvedBits() & (1L << q)) != 0L;
    }

    public static boolean isRevealed(LevelState progress, int cell) {
        // For example, cell 65 is bit 5 of markedBits1 and cell 12 is bit 12 of markedBits0.
        return cell < 60 ? (progress.markedBits0 & (1L << cell)) != 0L : (progress.markedBits1 & (1L << (cell - 60))) != 0L;
    }

    public static void markRevealed(LevelState progress, int cell) {
        if (cell < 60) progress.markedBits0 |= 1L << cell;
        else progress.markedBits1 |= 1L << (cell - 60);
    }

    /** Letter i of the answer, as a one-letter string. */
    public static String letterAt(int i, String answer) {
        // Returns a single UTF-16 unit. An index outside the answer throws
        // StringIndexOutOfBoundsException.
        return answer.substring(i, i + 1);
    }

    /**
     * How many neighbours of tile i hold the same letter. The pool is shown as rows of seven
     * tiles, so the neighbours are left, right, above and below.
     */
    public static int countConflicts(String[] line, int i) {
        // For example, i = 8 is column 1 of row 1; it is compared with tiles 7, 9 and 1, and with
        // 15 if the line reaches it. Column 6 has no right neighbour, because i + 1 starts the
        // next row. line[i] must not be null.
        int col = i % 7, count = 0;
        if (col > 0 && line[i].equals(line[i - 1])) count++;
        if (col < 6 && i + 1 < line.length && line[i].equals(line[i + 1])) count++;
        if (i >= 7 && line[i].equals(line[i - 7])) count++;
        if (i + 7 < line.length && line[i].equals(line[i + 7])) count++;
        return count;
    }
}
