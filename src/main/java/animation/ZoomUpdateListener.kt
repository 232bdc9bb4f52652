/*
 * Feeds each frame's ScrollOffset from a ValueAnimator into ZoomEngine.scrollBy with true as the
 * third argument, so the engine moves by that step.
 */
package animation

import android.animation.ValueAnimator
import app.zoom.ScrollOffset
import app.zoom.ZoomEngine

/**
 * Kind 1: applies each frame of the engine's settle animation, whose value is the pan distance
 * still to go, as a pan.
 */
class ZoomUpdateListener(val kind: Int, val engine: ZoomEngine) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val step = animation.animatedValue as ScrollOffset
        engine.scrollBy(step.x, step.y, true)
    }
}
