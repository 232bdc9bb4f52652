/*
 * A plain data holder for one word of the grid.
 */
package crossword;

/**
 * One word of the grid: its clue cell (clueRow, clueCol), the arrow kind (direction)
 * and the answer cells startRow..endRow x startCol..endCol, of which only one axis varies.
 */
public final class WordRange {
    public int clueRow;
    public int clueCol;
    public byte direction;
    public int startRow, endRow, startCol, endCol;

    public int length() {
        // Only one axis varies, so one difference is zero: columns 2..5 on one row give 0 + 3 + 1
        // = 4.
        return endRow - startRow + endCol - startCol + 1;
    }
}
