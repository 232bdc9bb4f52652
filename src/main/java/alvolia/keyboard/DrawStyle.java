/*
 * Holds the measurements, paints and letter images that KeyView, LetterGridView and
 * LetterPopupView read on every draw. The instance is shared, so a size changed here affects all
 * of them at their next invalidate. Until the fields are filled the views draw nothing, since each
 * returns early while paint is null.
 */
package alvolia.keyboard;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ads.AdUnitConfig;
import app.telbelix.adapters.PuzzleImages;

import audio.AudioContext;

/**
 * Sizes, paints and images shared by the keyboard, its keys, its slot strip and the letter popup;
 * KeyboardView.onMeasure fills it.
 */
public final class DrawStyle {
    public PuzzleImages images;
    public AudioContext audio;
    /**
     * Letter bitmaps, fetched through AdUnitConfig.getBitmap; every view skips its glyphs while
     * this is null.
     */
    public AdUnitConfig symbolImages;
    /** Key size, and the delete key's size. */
    public final RectF cellRect = new RectF(), wideCellRect = new RectF();
    /**
     * Space in pixels kept between the letter strip and the keys; LetterGridView subtracts it when
     * centring its slots.
     */
    public int padding;
    /**
     * Gap between two neighbouring slots of the letter strip.
     */
    public float margin;
    /** Key body, pressed key, key shadow, key highlight (null in the dark theme). */
    public Paint paint, paintAlt, paintShadow, paintHighlight;
    /** Length unit of the key drawing: a tenth of the key's short side. */
    public float scale;
    /** Glyph rect of the delete key. */
    public final RectF innerRect = new RectF();
    /** [0] the letter glyph rect of a key, [1] its top-right corner, for the alternate letter. */
    public final RectF[] parts = new RectF[2];
    /** Popup canvas, the key rect centred in it, and the letter rect in that key. */
    public final Rect canvasRect = new Rect();
    public final RectF centerRect = new RectF(), shiftedRect = new RectF();
    /** Slot size of the letter strip, and its vertical shift. */
    public float textWidth, textHeight, offsetY;
}
