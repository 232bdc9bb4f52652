/*
 * Three parallel arrays that must stay the same length and order, because one index picks a game's
 * package, icon and name together.
 */
package promo;

import com.solmevel.telbelix.R;

/**
 * The publisher's other games, index by index: store package, icon and name. The end page offers
 * the first one, the other-games page lists them all.
 */
public final class LetterIndex {
    /**
     * Adding a game means adding an entry at the same position in all three arrays.
     */
    public static final String[] appPackages = {
            "com.example.games.crosswords",
            "com.example.games.fillwords",
            "com.example.games.sudoku",
    };
    public static final int[] appIcons = {
            R.drawable.other_app_icon_1,
            R.drawable.other_app_icon_2,
            R.drawable.other_app_icon_3,
    };
    public static final int[] appNames = {
            R.string.other_app_name_1,
            R.string.other_app_name_2,
            R.string.other_app_name_3,
    };

    private LetterIndex() {}
}
