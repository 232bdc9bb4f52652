/*
 * Bundles three independent sets of fields: an ad slot's index and unit id, a cache of letter
 * bitmaps rendered from a font, and a byte-stream reader with a running position. create() sets up
 * the letter paint, and getBitmap draws each letter once into a square bitmap and reuses it.
 * readFully fills a buffer from input and advances position.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import common.FontProvider;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * R8 merged several roles under this name. Ad-unit role: the unit one ad slot loads (index = the
 * slot's position in AdScheduler, unitId = the unit id given by the remote config).
 */
public final class AdUnitConfig {

    public int index;
    public Object unitId;

    public AdUnitConfig() {
        this.index = 0;
        this.unitId = "";
    }

    // Letter-bitmap role: square images of the game's letters for a view of a given width; an
    // upper-case letter in color, a lower-case one (a key's alternate letter) in smallColor.
    public Paint letterPaint;
    public int letterSize, letterColor, smallLetterColor;
    public final HashMap<String, Bitmap> letterBitmaps = new HashMap<>();

    public static AdUnitConfig create(int width, FontProvider font, int color, int smallColor) {
        AdUnitConfig config = new AdUnitConfig();
        // The bitmap side is an eighth of the width but at least 16 px: a width of 1080 gives 135
        // px, a width of 100 gives 16.
        config.letterSize = Math.max(16, width / 8);
        config.letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        config.letterPaint.setTypeface(font.typeface);
        config.letterPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 72% of the bitmap side, leaving a margin around the glyph.
        config.letterPaint.setTextSize(config.letterSize * 0.72f);
        config.letterColor = color;
        config.smallLetterColor = smallColor;
        return config;
    }

    public Bitmap getBitmap(String letter) {
        Bitmap bitmap = letterBitmaps.get(letter);
        // On a cache miss the letter is rendered once; later calls return the same Bitmap object,
        // so callers share it.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(letterSize, letterSize, Bitmap.Config.ARGB_8888);
            // Only the first character decides the colour, so a lower-case alternate letter gets
            // smallLetterColor.
            boolean small = Character.isLowerCase(letter.charAt(0));
            letterPaint.setColor(small ? smallLetterColor : letterColor);
            Paint.FontMetrics metrics = letterPaint.getFontMetrics();
            // A baseline at (size - ascent - descent)/2 centres the glyph vertically, because
            // ascent is negative. With size 100, ascent -60 and descent 15, the baseline is at
            // 72.5 and the text spans 12.5 to 87.5.
            new Canvas(bitmap).drawText(letter, letterSize / 2f, (letterSize - metrics.ascent - metrics.descent) / 2f, letterPaint);
            letterBitmaps.put(letter, bitmap);
        }
        return bitmap;
    }

    // Asset-source role (kind 5): the level pack's stream, read by MultiTypeHolder.loadDictionary;
    // position counts the bytes read.
    public InputStream input;
    public int position;

    public AdUnitConfig(int kind) {
    }

    /** Reads exactly count bytes into buffer[0..count). */
    public void readFully(byte[] buffer, int count) throws IOException {
        for (int done = 0; done < count; ) {
            // InputStream.read may return fewer bytes than asked, hence the loop; a negative
            // result means the stream ended early.
            int read = input.read(buffer, done, count - done);
            if (read < 0) throw new EOFException();
            done += read;
        }
        // position grows only once the whole count has arrived, so an EOF leaves it unchanged.
        position += count;
    }
}
