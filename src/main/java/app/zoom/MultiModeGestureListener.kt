/*
 * Turns gesture callbacks into actions on the target that mode chooses. In mode 0, scrolls drag
 * the zoom engine, with friction past its edges, and flings start its scroller. In mode 1, taps
 * and long presses select a cell. In mode 2, a long press shows a copy popup above the question
 * view. Any callback a mode doesn't handle falls through to the default listener, except onDown,
 * which claims every down event. Engine gestures first ask checkState to allow the new state and
 * back off when it refuses.
 */
package app.zoom

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.GameRunnable
import common.FontProvider
import app.handlers.MultiModeClickListener
import app.listeners.PopupDismissListener
import app.popup.CopyPopupData
import crossword.QuestionLayoutData
import app.telbelix.adapters.Dimens
import com.solmevel.telbelix.R
import com.solmevel.telbelix.views.AlvoliaView
import com.solmevel.telbelix.views.SingleLineQuestionView
import zoom.ZoomLog

/**
 * mode decides both the behaviour and the type target must have: 0 ZoomEngine, 1 AlvoliaView, 2
 * SingleLineQuestionView (library mode 3: src/unused/app/zoom/). A target of the wrong type makes
 * the cast throw on the first event.
 */
class MultiModeGestureListener(val mode: Int, var target: Any?) :
    GestureDetector.SimpleOnGestureListener() {
    /**
     * Uses mode 1 with no target, so target must be set to an AlvoliaView before the first tap or
     * long press, or the cast fails.
     */
    constructor() : this(1, null)

    override fun onLongPress(e: MotionEvent) {
        when (mode) {
            1 -> (target as AlvoliaView).selectCellAt(e)
            2 -> {
                // Shows a popup for copying the selected question's text above the view.
                val questionView = target as SingleLineQuestionView
                val index = questionView.selectedIndex
                // A negative selectedIndex skips both the popup and the highlight.
                if (index >= 0) {
                    val text = QuestionLayoutData.format(questionView.questionData.clues[index])
                    val popupData = CopyPopupData()
                    // The click listener and the dismiss listener share this popupData, and its
                    // window is filled in once the PopupWindow exists.
                    popupData.popup = null
                    popupData.anchor = questionView
                    popupData.text = text
                    val context = questionView.context
                    val popupView = LayoutInflater.from(context).inflate(R.layout.copy_popup, null)
                    val copyText = popupView.findViewById<TextView>(R.id.copy_text)
                    if (copyText != null) {
                        copyText.typeface = FontProvider.get(context).typeface
                    }
                    popupView.setOnClickListener(MultiModeClickListener(18, popupData))
                    // Measuring with UNSPECIFIED in both directions gives the layout its natural
                    // size, which then sizes the window and sets the position below.
                    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    popupView.measure(measureSpec, measureSpec)
                    val measuredWidth = popupView.measuredWidth
                    val measuredHeight = popupView.measuredHeight
                    // The true flag makes the window focusable.
                    val window = PopupWindow(questionView, measuredWidth, measuredHeight, true)
                    popupData.popup = window
                    window.contentView = popupView
                    (popupData.popup as PopupWindow).setOnDismissListener(PopupDismissListener(popupData))
                    val location = IntArray(2)
                    questionView.getLocationOnScreen(location)
                    // Centres the popup over the view. With view width 300, popup width 100 and
                    // view left 20, x = (300 - 100) / 2 + 20 = 120.
                    location[0] = (questionView.measuredWidth - popupView.measuredWidth) / 2 + location[0]
                    // Puts the popup 4dp above the view. With density 2, popup height 50 and view
                    // top 400, y = 400 - (8 + 50) = 342. Gravity TOP | LEFT makes these the
                    // popup's top-left corner.
                    location[1] = (location[1].toFloat() - (Dimens.get(context).scale * 4.0f + popupView.measuredHeight.toFloat())).toInt()
                    (popupData.popup as PopupWindow).showAtLocation(questionView, Gravity.TOP or Gravity.LEFT, location[0], location[1])
                    // Sets the highlight and redraws the view only if it wasn't already
                    // highlighted.
                    if (!questionView.highlighted) {
                        questionView.highlighted = true
                        questionView.invalidate()
                    }
                }
            }
            else -> super.onLongPress(e)
        }
    }

    /**
     * Mode 1 consumes the tap after selecting the cell.
     */
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return when (mode) {
            1 -> {
                (target as AlvoliaView).selectCellAt(event)
                true
            }
            else -> super.onSingleTapUp(event)
        }
    }
    /**
     * Returning true in every mode claims the down event, and the detector passes that back as its
     * result, so later events of the gesture can still reach this listener.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return if (mode == 0) {
            val engine = target as ZoomEngine
            // When the engine refuses state 1, the scroll is left unconsumed and nothing moves.
            if (engine.checkState(1)) {
                // The detector reports distances as previous position minus current position, so
                // negating them gives the finger's movement.
                var dx = -distanceX
                var dy = -distanceY
                val fixed = engine.currentScrollOffset()
                // Scrolling further into the overscroll area is slowed down.
                if ((fixed.x < 0.0f && dx > 0.0f) || (fixed.x > 0.0f && dx < 0.0f)) {
                    // The friction factor falls from 0.6 with no overscroll to 0 at the limit.
                    // With ratio 0.32 it is (1 - 0.32^0.4) * 0.6 ≈ 0.22.
                    val rangeX = (kotlin.math.abs(fixed.x) / engine.getOverScrollLimit()).let { ratio -> (1.0f - Math.pow(ratio.toDouble(), 0.4).toFloat()) * 0.6f }
                    ZoomLog.log(0, "onScroll", "applying friction X:", rangeX)
                    dx *= rangeX
                }
                if ((fixed.y < 0.0f && dy > 0.0f) || (fixed.y > 0.0f && dy < 0.0f)) {
                    val rangeY = (kotlin.math.abs(fixed.y) / engine.getOverScrollLimit()).let { ratio -> (1.0f - Math.pow(ratio.toDouble(), 0.4).toFloat()) * 0.6f }
                    ZoomLog.log(0, "onScroll", "applying friction Y:", rangeY)
                    dy *= rangeY
                }
                // A move of zero skips the engine call.
                if (dx != 0.0f || dy != 0.0f) {
                    engine.scrollBy(dx, dy, true)
                }
                true
            } else {
                false
            }
        } else {
            super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return if (mode == 0) {
            val engine = target as ZoomEngine
            // Velocities are cut to whole pixels per second for the scroller.
            val abs1 = velocityX.toInt()
            val abs2 = velocityY.toInt()
            // Each range is refreshed through updateRange before its min, start and max are read.
            val xRange = engine.rangeX.also { engine.updateRange(horizontal = true, range = it) }
            val yRange = engine.rangeY.also { engine.updateRange(horizontal = false, range = it) }
            val minX = xRange.min
            val startX = xRange.start
            val maxX = xRange.max
            val minY = yRange.min
            val startY = yRange.start
            val maxY = yRange.max
            // No fling when both axes are fixed or the engine refuses state 4. Returning false
            // leaves the event unconsumed. A fixed axis gets no velocity.
            if ((xRange.isFixed && yRange.isFixed) || engine.checkState(4).not()) {
                false
            } else {
                val maxOverFlingY = engine.getOverScrollLimit()
                val maxOverFlingX = engine.getOverScrollLimit()
                ZoomLog.log(0, "startFling", "velocityX:", abs1, "velocityY:", abs2)
                ZoomLog.log(0, "startFling", "flingX:", "min:", minX, "max:", maxX, "start:", startX, "overScroll:", maxOverFlingX)
                ZoomLog.log(0, "startFling", "flingY:", "min:", minY, "max:", maxY, "start:", startY, "overScroll:", maxOverFlingY)
                // Both overfling limits come from the same engine value, so their order in this
                // call makes no difference.
                engine.scroller.fling(startX, startY, if (xRange.isFixed) 0 else abs1, if (yRange.isFixed) 0 else abs2, minX, maxX, minY, maxY, maxOverFlingY, maxOverFlingX)
                // The runnable is posted to the container's queue, so it runs after this callback
                // returns.
                engine.container.post(GameRunnable(2, engine))
                true
            }
        } else {
            super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
