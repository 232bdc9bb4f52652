/*
 * Builds two arrays of one-letter strings from the alphabet: alphabet keeps the string's order,
 * and letters moves Ё to the end. indexOf searches the string after uppercasing.
 */
package charset;

/**
 * The game's alphabet. letters puts Ё last, so its first 32 entries are the filler letters of the
 * letter pools; indexOf gives a letter's place in alphabet (-1 for other characters).
 */
public final class LetterIndex {
    public static final String ALPHABET = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    public static final String[] alphabet = split(ALPHABET);
    public static final String[] letters = split(ALPHABET.replace("Ё", "") + "Ё");

    private LetterIndex() {}

    public static int indexOf(char letter) {
        // Lower-case input matches too. Ё gives 6 here, although it is last (32) in letters.
        return ALPHABET.indexOf(Character.toUpperCase(letter));
    }

    private static String[] split(String s) {
        String[] out = new String[s.length()];
        for (int i = 0; i < out.length; ++i) out[i] = s.substring(i, i + 1);
        return out;
    }
}
