/*
 * Shows the long-pressed key's letter in a bubble drawn from DrawStyle's popup rects. show()
 * stores the letter, resizes the view only when the style's popup size changed, and moves it with
 * translations rather than layout, because the view stays at the origin of the game layout.
 * Nothing is drawn until a letter has been shown and the style has its paints.
 */
package alvolia.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * The enlarged letter shown over a key during a long press: the letter that the release will
 * type. It sits at the origin of the game layout and moves itself over the key.
 */
public final class LetterPopupView extends View {
    public DrawStyle style;
    public final Geometry geometry = new Geometry();
    private String letter = null;

    /** Size of the popup, from style.canvasRect; AlvoliaLayout measures the popup with it. */
    public static final class Geometry {
        public final RectF bounds = new RectF();
    }

    public LetterPopupView(Context context) {
        super(context);
    }

    /** Shows letter centred above key, which is a child of keyboard. */
    public void show(View keyboard, View key, String letter) {
        this.letter = letter;
        // Only sizes are compared, so a style change that keeps the popup's width and height
        // causes no relayout.
        if (geometry.bounds.width() != style.canvasRect.width() || geometry.bounds.height() != style.canvasRect.height()) {
            geometry.bounds.set(style.canvasRect);
            // requestLayout lets the parent measure the popup again with the new bounds.
            requestLayout();
        }
        // Key coordinates are relative to the keyboard, so the keyboard's offset is added, and
        // half the size difference centres the popup over the key. Example: a key at 100 in a
        // keyboard at 0, 80 px wide, with a 120 px popup gives 100 + (80-120)/2 = 80.
        setTranslationX(keyboard.getLeft() + key.getLeft() + (key.getWidth() - geometry.bounds.width()) / 2f);
        // Puts the popup's bottom edge on the key's top edge.
        setTranslationY(keyboard.getTop() + key.getTop() - geometry.bounds.height());
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letter == null || style == null || style.paint == null) return;
        float radius = style.scale * 1.5f;
        // Shadow and body share centerRect; the shadow is drawn first and the body goes on top in
        // the pressed paint.
        canvas.drawRoundRect(style.centerRect, radius, radius, style.paintShadow);
        canvas.drawRoundRect(style.centerRect, radius, radius, style.paintAlt);
        if (style.symbolImages != null) canvas.drawBitmap(style.symbolImages.getBitmap(letter), null, style.shiftedRect, null);
    }
}
