package app.zoom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import app.items.ItemAnimationHolder
import app.overlay.OverlayContainer
import app.swipe.SwipeContainer

/**
 * mode fixes target's type: 0 ZoomEngine, 1 View, 2 SwipeContainer, 3 ActionBarOverlayLayout, 4
 * ItemAnimationHolder. Mode 5 and any other mode expect an OverlayContainer.
 */
class MultiModeAnimatorListener(
    val mode: Int,
    val target: Any
) : AnimatorListenerAdapter() {
    /**
     * A plain View target means mode 1, which resets translation and clipping at the end.
     */
    constructor(target: View) : this(1, target)

    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            // A cancelled Animator also receives onAnimationEnd, so these cleanups can run twice
            // and must tolerate repeats.
            0 -> (target as ZoomEngine).checkState(0)
            3 -> {
                val holder = target as ActionBarOverlayLayout
                holder.x = null
                holder.k = false
            }
            5 -> {
                super.onAnimationCancel(animation)
                val container = target as OverlayContainer
                val view = container.overlayView
                // The null check keeps a second cleanup from removing the overlay twice.
                if (view != null) {
                    container.removeView(view)
                    container.overlayView = null
                }
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> (target as ZoomEngine).checkState(0)
            1 -> {
                val view = target as View
                view.translationY = 0.0f
                view.clipBounds = null
            }
            // Nothing runs when no swipe-out callback is set.
            2 -> (target as SwipeContainer).swipeOutCallback?.invoke()
            3 -> {
                val holder = target as ActionBarOverlayLayout
                holder.x = null
                holder.k = false
            }
            4 -> {
                val listener = target as ItemAnimationHolder
                listener.finishAnimation()
                // Detaches itself so a reused animator does not call finishAnimation again.
                animation.removeListener(this)
            }
            else -> {
                super.onAnimationEnd(animation)
                val container = target as OverlayContainer
                val view = container.overlayView
                if (view != null) {
                    container.removeView(view)
                    container.overlayView = null
                }
            }
        }
    }
}
