/*
 * Draws the answer slots above the keyboard from arrays the keyboard owns: labels holds each
 * slot's letter and filled marks the slots given by the puzzle. layoutSlots computes the slot
 * rectangles, and onDraw only paints them, so a new letterCount needs a layoutSlots call before
 * the next draw. labels and filled must have at least letterCount entries.
 */
package alvolia.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.ads.KeyboardState;
import app.telbelix.adapters.Dimens;

/**
 * The answer slots above the keys: one slot per letter, labels shared with the key buffer. Slots
 * given by the puzzle are darker; mode 1 (right answer) tints them green, mode 2 (wrong) red.
 */
public final class LetterGridView extends View {
    public DrawStyle style;
    public KeyboardState keyboardState;
    public String[] labels;
    public boolean[] filled;
    public int letterCount = 0;
    public int mode = 0;

    /**
     * A fixed pool of nine rects reused by every layout, so letterCount must not exceed 9.
     */
    private final RectF[] slots = new RectF[9];
    private final Paint modePaint = new Paint();
    private final RectF glyph = new RectF();

    public LetterGridView(Context context) {
        super(context);
        for (int i = 0; i < slots.length; ++i) slots[i] = new RectF();
    }

    /**
     * Places letterCount slots of style.textWidth x style.textHeight, centred across and in the
     * strip between the top gap (under the clue bar) and the padding above the keys.
     */
    public void layoutSlots() {
        if (style == null || style.textWidth <= 0) return;
        float width = style.textWidth, gap = style.margin;
        // Total strip width is the slots plus the gaps between them; Math.max keeps zero letters
        // from giving a negative gap count. Example: 5 slots of 60 px with 8 px gaps take 5*60 +
        // 4*8 = 332 px.
        float total = letterCount * width + Math.max(0, letterCount - 1) * gap;
        // Centres the strip across the view; a strip wider than the view gets a negative left and
        // overflows both sides evenly.
        float left = (getMeasuredWidth() - total) / 2f;
        int topGap = Dimens.get(getContext()).topGap;
        // Centres the slots vertically between topGap and the bottom padding, then shifts them by
        // offsetY. Example: height 400, topGap 144, padding 40 and slot height 60 give 144 +
        // (400-144-40-60)/2 = 222.
        float top = topGap + (getMeasuredHeight() - topGap - style.padding - style.textHeight) / 2f + style.offsetY;
        for (int i = 0; i < letterCount; ++i) {
            slots[i].set(left + i * (width + gap), top, left + i * (width + gap) + width, top + style.textHeight);
        }
        // Redraws at once with the new rects, since onDraw never recomputes them.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both centring terms depend on the measured size, so a size change must redo the layout.
        layoutSlots();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style == null || style.paint == null || labels == null) return;
        float radius = style.scale;
        // Every mode other than 1 picks the red tint, but mode 0 never draws it.
        modePaint.setColor(mode == 1 ? Color.argb(110, 40, 170, 60) : Color.argb(110, 220, 40, 40));
        for (int i = 0; i < letterCount; ++i) {
            RectF slot = slots[i];
            // Slots given by the puzzle use the pressed-key paint; the others use the normal key
            // paint.
            canvas.drawRoundRect(slot, radius, radius, filled[i] ? style.paintAlt : style.paint);
            // The tint has alpha 110, so the slot's own colour still shows through it.
            if (mode != 0) canvas.drawRoundRect(slot, radius, radius, modePaint);
            if (labels[i] != null && style.symbolImages != null) {
                // The glyph is a square of 85% of the slot's shorter side, centred in the slot.
                float size = Math.min(slot.width(), slot.height()) * 0.85f;
                glyph.set(slot.centerX() - size / 2, slot.centerY() - size / 2, slot.centerX() + size / 2, slot.centerY() + size / 2);
                canvas.drawBitmap(style.symbolImages.getBitmap(labels[i]), null, glyph, null);
            }
        }
    }
}
