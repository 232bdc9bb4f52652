/*
 * Decodes the two letter-pool bitmaps for a theme type and keeps them until the type changes. Any
 * type other than 2 gets the day images.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmevel.telbelix.R;

/** Backgrounds of the letter-pool tiles and answer slots for the theme type (1 day, 2 night). */
public final class ButtonBackgrounds {
    /**
     * A shared copy that stays null until it is assigned elsewhere.
     */
    public static ButtonBackgrounds instance = null;

    public int themeIndex = 0;
    public Bitmap keyBackground;
    public Bitmap suggestionBackground;

    public ButtonBackgrounds(Context context, int themeIndex) {
        update(context, themeIndex);
    }

    public void update(Context context, int themeIndex) {
        // When the type is unchanged and the bitmaps are already decoded, the decode is skipped,
        // so calling update(ctx, 2) twice decodes once. themeIndex starts at 0, but the null check
        // still forces the first decode for type 0.
        if (this.themeIndex == themeIndex && keyBackground != null) return;
        this.themeIndex = themeIndex;
        boolean night = themeIndex == 2;
        keyBackground = BitmapFactory.decodeResource(context.getResources(), night ? R.drawable.pool_tile_night : R.drawable.pool_tile);
        suggestionBackground = BitmapFactory.decodeResource(context.getResources(), night ? R.drawable.pool_slot_night : R.drawable.pool_slot);
    }
}
