/*
 * An animator listener whose integer mode picks the cleanup to run when an animation stops,
 * casting target to the type that mode needs on every call. Cancel acts only in modes 3 and 5. End
 * acts in modes 2, 3 and 4, and every other mode takes the overlay removal. A cancelled Animator
 * also reports onAnimationEnd right after onAnimationCancel. So on a cancel, modes 2 and 4 still
 * run their end work, and modes 3 and 5 clean up twice.
 */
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

    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            3 -> {
                // These are the same two resets as the mode 3 end branch, so the second pass that
                // follows a cancel leaves the same state.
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
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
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
                // After a cancel in mode 5, the cancel branch has already removed the overlay, so
                // this finds null and does nothing.
                if (view != null) {
                    container.removeView(view)
                    container.overlayView = null
                }
            }
        }
    }
}
