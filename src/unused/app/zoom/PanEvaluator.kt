/*
 * Interpolates linearly between two pan offsets for an animator. At fraction 0.25 from (0,0) to
 * (40,80) it returns (10,20).
 */
package app.zoom

import android.animation.TypeEvaluator

object PanEvaluator : TypeEvaluator<PanOffset> {
    override fun evaluate(
        cFraction: Float,
        cSrPointF: PanOffset,
        cDestPointF: PanOffset,
    ): PanOffset {
        val startX = cSrPointF.x
        val endX = cDestPointF.x - startX
        val startY = cSrPointF.y
        val endY = cDestPointF.y - startY
        return PanOffset(cFraction * endX + startX, cFraction * endY + startY)
    }
}
