/*
 * On each animator frame, reads the animated "zoom" and "pan" values and passes them to the engine
 * along with the fixed axis flags and the focus. Once the engine is destroyed, it cancels the
 * animation instead.
 */
package app.zoom

import android.animation.ValueAnimator

class ZoomAnimatorUpdateListener(
    val engine: ZoomEngine,
    val applyHorizontal: Boolean,
    val applyVertical: Boolean,
    val focusX: Float?,
    val focusY: Float?
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (engine.destroyed) {
            animation.cancel()
            return
        }
        val zoom = animation.getAnimatedValue("zoom") as Float
        val pan = animation.getAnimatedValue("pan")
        val panOffset = pan as PanOffset
        engine.applyAnimationFrame(zoom, panOffset.x, panOffset.y, applyHorizontal, applyVertical, focusX, focusY)
    }
}
