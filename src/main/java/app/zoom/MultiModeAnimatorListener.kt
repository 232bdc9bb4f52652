/*
 * Reacts to animator events according to mode. Mode 0 has the zoom engine check state 0 when the
 * animation ends or is cancelled. Mode 1 resets the view's vertical translation and clip bounds
 * when it ends.
 */
package app.zoom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * mode fixes target's type: 0 ZoomEngine, 1 View. (The library modes 2-5 are in
 * src/unused/app/zoom/MultiModeAnimatorListener.kt.)
 */
class MultiModeAnimatorListener(
    val mode: Int,
    val target: Any
) : AnimatorListenerAdapter() {
    constructor(target: View) : this(1, target)

    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            0 -> (target as ZoomEngine).checkState(0)
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> (target as ZoomEngine).checkState(0)
            1 -> {
                val view = target as View
                // Animator.cancel also calls onAnimationEnd, so a cancelled mode 1 animation still
                // gets this reset.
                view.translationY = 0.0f
                view.clipBounds = null
            }
            else -> super.onAnimationEnd(animation)
        }
    }
}
