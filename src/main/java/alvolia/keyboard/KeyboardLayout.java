/*
 * Static description of the keyboard's three rows, with helpers that give a row's number of letter
 * keys and whether the row ends with the delete key. usedLetters and version are shared static
 * state, and the private constructor prevents instances.
 */
package alvolia.keyboard;

import charset.LetterIndex;

/**
 * The keys of the full keyboard, row by row. A key is {letter} or {letter, alternate}, the
 * alternate typed by a long press; {"<"} is the delete key, the extra last key of row 2.
 */
public final class KeyboardLayout {
    public static final String[][][] layout = {
            {{"Й"}, {"Ц"}, {"У"}, {"К"}, {"Е", "ё"}, {"Н"}, {"Г"}, {"Ш"}, {"Щ"}, {"З"}, {"Х"}, {"Ъ"}},
            {{"Ф"}, {"Ы"}, {"В"}, {"А"}, {"П"}, {"Р"}, {"О"}, {"Л"}, {"Д"}, {"Ж"}, {"Э"}},
            {{"Я"}, {"Ч"}, {"С"}, {"М"}, {"И"}, {"Т"}, {"Ь"}, {"Б"}, {"Ю"}, {"<"}},
    };

    /** Stamp per letter (by LetterIndex.indexOf) of the last updateKeyStates call that needs it. */
    public static final int[] usedLetters = new int[LetterIndex.ALPHABET.length()];
    public static int version = 0;

    private KeyboardLayout() {}

    /** Letter keys of the row, the delete key not counted. */
    public static int keyCount(int row) {
        // Example: row 2 has ten entries ending in "<", so it has nine letter keys; row 0 has
        // twelve.
        return hasDeleteKey(row) ? layout[row].length - 1 : layout[row].length;
    }

    public static boolean hasDeleteKey(int row) {
        String[][] keys = layout[row];
        // Only the last key of the row is checked, so a "<" anywhere else would not count as a
        // delete key.
        return keys[keys.length - 1][0].equals("<");
    }
}
