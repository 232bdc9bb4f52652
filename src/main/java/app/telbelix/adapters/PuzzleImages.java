/*
 * Holds two separate sets of state. The static get keeps one icon pair per theme: it decodes the
 * corner mark and the delete-key glyph on the first request for that theme, and returns the same
 * object afterwards until ResourceCache nulls both caches. The instance text fields turn a range
 * of pack bytes into a string by looking each byte up in names, reusing one builder.
 */
package app.telbelix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmevel.telbelix.R;

/**
 * R8 merged two roles under this name. Icon role: the game's small bitmaps for a theme type (1
 * day, 2 night): cornerIcon marks a cell opened by a help, deleteIcon is the delete key's glyph.
 */
public final class PuzzleImages {
    public static PuzzleImages dayIcons = null, nightIcons = null;

    public Bitmap cornerIcon;
    public Bitmap deleteIcon;

    public static synchronized PuzzleImages get(Context context, int themeType) {
        // Any theme type other than 2, including 0 or an unknown value, gets the day set and the
        // day delete glyph.
        boolean night = themeType == 2;
        PuzzleImages icons = night ? nightIcons : dayIcons;
        if (icons == null) {
            icons = new PuzzleImages();
            icons.cornerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.corner_mark);
            icons.deleteIcon = BitmapFactory.decodeResource(context.getResources(), night ? R.drawable.key_delete_night : R.drawable.key_delete);
            if (night) nightIcons = icons;
            else dayIcons = icons;
        }
        return icons;
    }

    // String-table role (the level pack's texts, filled by MultiTypeHolder.loadDictionary): each
    // text byte indexes names, the pack's 256 letters and signs. Entry i is its answer (lengths[i]
    // bytes from offsets[i]), then its clue (fullLengths[i] bytes), then up to offsets[i + 1] an
    // optional letter-only clue.
    public int entriesLength;
    public StringBuilder builder;
    public byte[] buffer;
    public String[] names;
    public int[] offsets;
    public byte[] lengths;
    public byte[] fullLengths;

    /** The text of buffer[begin..end). */
    public String getString(int begin, int end) {
        StringBuilder text = builder;
        // The builder is reused and cleared on each call; toString copies its contents, so strings
        // returned earlier stay intact.
        text.setLength(0);
        // & 0xFF turns the signed byte into 0..255, so a stored byte of -1 looks up names[255]
        // rather than a negative index.
        for (int i = begin; i < end; ++i) text.append(names[buffer[i] & 0xFF]);
        return text.toString();
    }
}
