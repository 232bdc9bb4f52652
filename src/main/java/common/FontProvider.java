/*
 * Returns one lazily created instance whose three faces are fixed platform typefaces; the context
 * argument is not used.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. The code names no font file, so the system faces serve: typeface for the
 * game and menus, textTypeface for body text, titleTypeface for titles, buttons and links.
 */
public final class FontProvider {
    public static FontProvider instance = null;

    public final Typeface typeface = Typeface.DEFAULT;
    public final Typeface textTypeface = Typeface.DEFAULT;
    public final Typeface titleTypeface = Typeface.DEFAULT_BOLD;

    /**
     * synchronized, so two first calls made at the same time cannot create two instances.
     */
    public static synchronized FontProvider get(Context context) {
        if (instance == null) {
            instance = new FontProvider();
        }
        return instance;
    }
}
