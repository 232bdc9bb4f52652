/*
 * Interpolates linearly between two scroll offsets for an animator, then subtracts the engine's
 * focus offset, which is read again on every frame.
 */
package app.zoom

import android.animation.TypeEvaluator

class FocusPointEvaluator(val engine: ZoomEngine) : TypeEvaluator<ScrollOffset> {
    override fun evaluate(fraction: Float, startValue: ScrollOffset, endValue: ScrollOffset): ScrollOffset {
        val startX = startValue.x
        val endX = endValue.x - startX
        val startY = startValue.y
        val endY = endValue.y - startY
        val center = engine.getFocusScrollOffset()
        // From (0,0) to (100,40) at fraction 0.5 with focus (10,10), this gives (40,10).
        return ScrollOffset(fraction * endX + startX - center.x, fraction * endY + startY - center.y)
    }
}
