/*
 * Turns horizontal scrolls from a GestureDetector into a sideways drag of a container's first
 * child. Only mode 3 acts; every other mode returns the SimpleOnGestureListener default of false.
 * Each scroll step moves the child's translationX by that step's distanceX, clamped to one child
 * width. This is skipped when the child is at rest, the step is clearly horizontal and a view
 * under the gesture's start point can scroll that way. canScrollAtPoint walks the view tree under
 * that point to make this test. Only the offset is changed here; nothing settles or animates the
 * child when the finger lifts.
 */
package app.zoom

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.swipe.SwipeContainer

/**
 * mode decides both the behaviour and the type target must have: 0 ZoomEngine, 1 AlvoliaView, 2
 * SingleLineQuestionView, 3 SwipeContainer. A target of the wrong type makes the cast throw on the
 * first event.
 */
class MultiModeGestureListener(val mode: Int, var target: Any?) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return if (mode == 3) {
            val container = target as SwipeContainer
            // Child 0 is the one dragged. An empty container, or a scroll without its down event
            // (e1 null), leaves the scroll unconsumed.
            val topChild = if (container.childCount > 0) container.getChildAt(0) else null
            if (topChild != null && e1 != null) {
                // distanceX is the previous x minus the current x, so its sign (-1, 0 or 1) is the
                // direction passed to canScrollHorizontally.
                val scrollDir = Math.signum(distanceX).toInt()
                // A child under the finger can claim the gesture only while the top child is at
                // rest. Once it is dragged, the container keeps it.
                val notMovingInitially = topChild.translationX == 0f
                // Horizontal must be more than twice vertical, e.g. 10 vs 4 qualifies but 10 vs 6
                // does not.
                val dominantHorizontalScroll = Math.abs(distanceX) > Math.abs(distanceY) * 2
                // A horizontally scrollable child under the touch gets the scroll first.
                if (notMovingInitially && dominantHorizontalScroll && canScrollAtPoint(topChild, e1.x, e1.y, scrollDir)) {
                    // This branch is taken only with a non-zero distanceX, because 0 fails the
                    // dominance test first, so scrollDir is -1 or 1 here. Returning false leaves
                    // the scroll unconsumed and the offset untouched.
                    false
                } else {
                    // Example: translationX 30 and distanceX 50 (the finger moved 50 px left) give
                    // -20. With width 300 the range is -300..300, so -20 stands and true is
                    // returned.
                    val newTranslation = topChild.translationX - distanceX
                    // The drag is clamped to one child width either way. The scroll counts as
                    // consumed only while the child is still displaced.
                    val minTranslation = -topChild.width.toFloat()
                    val maxTranslation = topChild.width.toFloat()
                    val clampedTranslation = when {
                        newTranslation < minTranslation -> minTranslation
                        newTranslation > maxTranslation -> maxTranslation
                        else -> newTranslation
                    }
                    topChild.translationX = clampedTranslation
                    // Landing exactly on 0 also makes notMovingInitially true again at the next
                    // step, so a scrollable child under the start point can claim the gesture once
                    // more.
                    topChild.translationX != 0f
                }
            } else {
                false
            }
        } else {
            super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    companion object {
        // True if the deepest view under the point, or any view on the way to it, can scroll horizontally.
        fun canScrollAtPoint(view: View, x: Float, y: Float, direction: Int): Boolean {
            // A plain View has no children, so the walk stops here and only its own
            // canScrollHorizontally decides.
            if (view is ViewGroup) {
                val childCount = view.childCount
                // Children are checked last to first, so the topmost drawn child under the point
                // wins.
                for (i in childCount - 1 downTo 0) {
                    val child = view.getChildAt(i)
                    // Coordinates are shifted into the child's own space before recursing.
                    if (x >= child.left && x < child.right && y >= child.top && y < child.bottom && canScrollAtPoint(child, x - child.left, y - child.top, direction)) {
                        // A child under the point that cannot scroll does not end the loop, so
                        // overlapping siblings drawn beneath it are still tried.
                        return true
                    }
                }
            }
            // Falls back to the view itself when no child under the point can scroll.
            return view.canScrollHorizontally(direction)
        }
    }
}
