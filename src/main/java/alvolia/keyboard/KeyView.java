/*
 * Draws one key from the shared DrawStyle in layers: a shadow shifted downward, the body in the
 * normal or pressed paint, an optional highlight on the upper half, then the glyph bitmap. The
 * owner sets style, labels and the disabled and pressed flags, then invalidates.
 */
package alvolia.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * One key of KeyboardView: a rounded body with its letter, the alternate letter small in the
 * top-right corner, or the delete icon. A disabled key is drawn faded.
 */
public final class KeyView extends View {
    public DrawStyle style;
    public String[] labels;
    public Object extra;
    public boolean disabled = false;
    public boolean pressed = false;

    private final RectF body = new RectF();
    private final Paint glyphPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public KeyView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style == null || style.paint == null) return;
        // A "<" label marks the delete key, which draws the delete icon instead of a letter
        // bitmap.
        boolean delete = labels[0].equals("<");
        float radius = style.scale * 1.5f;
        // Example: with scale 6 the body sits 1.8 px inside each edge and the corner radius is 9
        // px.
        float inset = style.scale * 0.3f;
        body.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.save();
        // The shadow is the same rounded rect moved down by 0.4 scale and drawn first, so the body
        // covers all of it but its lower edge.
        canvas.translate(0, style.scale * 0.4f);
        canvas.drawRoundRect(body, radius, radius, style.paintShadow);
        canvas.restore();
        canvas.drawRoundRect(body, radius, radius, pressed ? style.paintAlt : style.paint);
        if (style.paintHighlight != null && !pressed) {
            // The highlight reuses the body rect cut at half height, so only the upper half is
            // lit; the next draw resets body with set.
            body.bottom = getHeight() / 2f;
            canvas.drawRoundRect(body, radius, radius, style.paintHighlight);
        }
        // A disabled key keeps its shape, but its glyph drops to alpha 50 of 255, about a fifth.
        glyphPaint.setAlpha(disabled ? 50 : 255);
        if (delete) {
            if (style.images != null) canvas.drawBitmap(style.images.deleteIcon, null, style.innerRect, glyphPaint);
        } else if (style.symbolImages != null) {
            canvas.drawBitmap(style.symbolImages.getBitmap(labels[0]), null, style.parts[0], glyphPaint);
            if (labels.length > 1) canvas.drawBitmap(style.symbolImages.getBitmap(labels[1]), null, style.parts[1], glyphPaint);
        }
    }
}
