/*
 * Reads four colours from a theme once, through AttrResolver.resolveColor. The fields are final,
 * so a theme switch needs a new palette.
 */
package theme;

import android.content.res.Resources;

import com.solmevel.telbelix.R;

/** Colours of the tablet side question lists, read from the theme. */
public final class ColorPalette {
    public final int selectedBackground, normalBackground, answeredText, unansweredText;

    /**
     * Each colour comes from the theme passed in. An attribute that theme lacks gives 0.
     */
    public ColorPalette(Resources.Theme theme) {
        selectedBackground = AttrResolver.resolveColor(R.attr.swCurrentlySelectedQuestionBackground, theme);
        normalBackground = AttrResolver.resolveColor(R.attr.swPlayWindowBack, theme);
        answeredText = AttrResolver.resolveColor(R.attr.swQuestionListFontColor, theme);
        unansweredText = AttrResolver.resolveColor(R.attr.swSideQuestionUnansweredColor, theme);
    }
}
