/*
 * Keeps the zoom and pan of a content rect shown in a container, and reports them to listeners as
 * one matrix. onGlobalLayout feeds the container size to centerOn, which fits and centres the
 * content. Pinches go through zoomAt, drags through scrollBy, and outside requests through
 * applyTransform or zoomTo. Every change passes through setPan, which rebuilds bounds at the
 * current scale, recomputes both PanRanges and clamps the pan; dispatch then sends scale and pan.
 * touchState changes only through checkState, so a pinch or a fling cannot begin while an
 * animation runs.
 */
package app.zoom

import android.animation.Animator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.OverScroller
import zoom.ZoomTarget

/**
 * Pinch-zoom and pan of a content rect (boardRect) inside a container view. Zoom 1 fits the whole
 * content inside the container (centre-inside); the content is drawn scaled by getScale() (the zoom
 * times that fit) and moved by the pan bounds.left/top (pixels); listeners get the matrix.
 * touchState: 0 idle, 1 scrolling, 2 pinching, 3 animating, 4 flinging.
 */
class ZoomEngine(context: Context) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Must be assigned before onGlobalLayout first runs, because reading an unset lateinit
     * property throws.
     */
    lateinit var container: View
    /**
     * Both limits start at 1, so until they are widened every zoom request is clamped back to 1.
     */
    var minZoom = 1f
    var maxZoom = 1f
    /** The zoom relative to the fit (1 = the whole content inside the container). */
    var zoom = 1f
        private set
    /**
     * Set by centerOn only once a non-empty container and non-empty content have both been seen.
     */
    @JvmField
    var initialized = false
    /** Set false by the board; nothing here reads it. */
    var autoFit = false
    /** Where content smaller than the container sits in it. */
    var gravity = Gravity.CENTER
    /**
     * On every dispatch each listener receives the same Matrix object, which is overwritten by the
     * next change.
     */
    val listeners: MutableList<ZoomTarget> = ArrayList()
    /** The content rect, unscaled. */
    val boardRect = RectF()
    /** The content rect as shown: scaled, left/top being the pan. */
    @JvmField
    val bounds = RectF()
    var touchState = 0
        private set
    /**
     * Set by scrollBy; no code here ever clears it.
     */
    var isPanning = false
    @JvmField
    val scroller = OverScroller(context)
    val rangeX = PanRange()
    val rangeY = PanRange()
    val animationDuration = 280L
    val animationListener: Animator.AnimatorListener = MultiModeAnimatorListener(0, this)
    val flingDetector = GestureDetector(context, MultiModeGestureListener(0, this))
    val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // If checkState refuses state 2, this returns false and the detector ignores the rest of
        // that pinch.
        override fun onScaleBegin(detector: ScaleGestureDetector) = checkState(2)

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the change since the previous event, so the product is the new zoom:
            // zoom 2 with factor 1.1 asks for 2.2, which zoomAt then clamps.
            zoomAt(zoom * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            checkState(0)
        }
    })

    private var containerWidth = 0f
    private var containerHeight = 0f
    /** The scale that fits the content inside the container. */
    private var fitScale = 1f
    private val matrix = Matrix()
    private val gravityRect = Rect()

    /**
     * Content 1000 px wide in a 500 px container fits at 0.5; zoom 3 then draws it at scale 1.5.
     */
    val scale: Float
        get() = zoom * fitScale

    /** Allowed pan of one axis (pixels): min..max, the current start; fixed when the content fits. */
    class PanRange {
        var min = 0
        var start = 0
        var max = 0
        var isFixed = false
    }

    /** Switches the touch state; false when the current state does not allow it. */
    fun checkState(state: Int): Boolean {
        if (state == touchState) return true
        // Scrolling is refused while pinching or animating, and pinching or flinging is refused
        // while animating. Idle and animating are always granted.
        when (state) {
            1 -> if (touchState == 2 || touchState == 3) return false
            2, 4 -> if (touchState == 3) return false
        }
        // Any switch away from flinging stops the OverScroller at once, so a new gesture does not
        // run against a fling still in progress.
        if (touchState == 4) scroller.forceFinished(true)
        touchState = state
        return true
    }

    /**
     * Works on either axis from the current scale and pan. Content that fits is pinned: with
     * CENTER, 400 px of content in a 500 px view gives min = max = 50. Larger content may pan from
     * view minus content up to 0: 1500 px in 500 px gives -1000..0.
     */
    fun updateRange(horizontal: Boolean, range: PanRange) {
        val s = scale
        val content = if (horizontal) boardRect.width() * s else boardRect.height() * s
        val view = if (horizontal) containerWidth else containerHeight
        // start records the pan as it is before setPan clamps it.
        range.start = (if (horizontal) bounds.left else bounds.top).toInt()
        if (content <= view) {
            // Gravity.apply gets both scaled sizes and the whole container, and only the
            // coordinate of the axis being computed is read back from gravityRect.
            Gravity.apply(gravity, (boardRect.width() * s).toInt(), (boardRect.height() * s).toInt(),
                Rect(0, 0, containerWidth.toInt(), containerHeight.toInt()), gravityRect)
            range.min = if (horizontal) gravityRect.left else gravityRect.top
            range.max = range.min
            range.isFixed = true
        } else {
            range.min = (view - content).toInt()
            range.max = 0
            range.isFixed = false
        }
    }

    /**
     * A 1080 x 1920 container allows 108 px of overscroll beyond each end of the range.
     */
    fun getOverScrollLimit(): Int = (minOf(containerWidth, containerHeight) * 0.1f).toInt()

    /** The pan that brings an overscrolled content back into its range (0, 0 when inside). */
    fun currentScrollOffset(): ScrollOffset {
        // The ranges are recomputed first so that the clamp below uses the current scale and
        // container size.
        updateRange(true, rangeX)
        updateRange(false, rangeY)
        // A pan left of -1050 against the range -1000..0 gives x = 50, the push that brings it
        // back to -1000.
        return ScrollOffset(bounds.left.coerceIn(rangeX.min.toFloat(), rangeX.max.toFloat()) - bounds.left,
            bounds.top.coerceIn(rangeY.min.toFloat(), rangeY.max.toFloat()) - bounds.top)
    }

    /** The current pan. */
    fun getFocusScrollOffset() = ScrollOffset(bounds.left, bounds.top)

    /**
     * dx and dy are added to the current pan. Listeners are notified even when clamping leaves the
     * pan unchanged.
     */
    fun scrollBy(dx: Float, dy: Float, allowOverScroll: Boolean) {
        isPanning = true
        setPan(bounds.left + dx, bounds.top + dy, allowOverScroll)
        dispatch()
    }

    /**
     * Zooms about the container centre, so the content point in the middle of the container stays
     * where it is.
     */
    fun zoomTo(zoom: Float, animate: Boolean) {
        zoomAt(zoom, containerWidth / 2f, containerHeight / 2f)
    }

    /** Sets zoom and the pan, given in content units (pan pixels / scale). */
    fun applyTransform(zoom: Float, x: Float, y: Float, allowOverScroll: Boolean, allowOverPinch: Boolean, focusX: Float?, focusY: Float?) {
        // allowOverPinch lets the zoom leave minZoom..maxZoom. The pan is converted with the new
        // scale: x = -100 at scale 2 becomes -200 px.
        this.zoom = if (allowOverPinch) zoom else zoom.coerceIn(minZoom, maxZoom)
        setPan(x * scale, y * scale, allowOverScroll)
        dispatch()
    }

    /** boardRect changed: fit it again and keep the pan in range. */
    fun updateContentRect(apply: Boolean) {
        // fit must come before setPan, because the size of bounds depends on the new scale; the
        // old left and top are kept and then clamped.
        fit()
        setPan(bounds.left, bounds.top, false)
        if (apply) dispatch()
    }

    /** The container is width x height: centre the content in it. */
    fun centerOn(width: Float, height: Float, apply: Boolean) {
        containerWidth = width
        containerHeight = height
        fit()
        // At zoom 1, content 1000 x 500 in a 500 x 500 container fits at 0.5 and shows as 500 x
        // 250, so the pan is (0, 125).
        setPan((width - boardRect.width() * scale) / 2f, (height - boardRect.height() * scale) / 2f, false)
        // Stays false while either size is zero or the content is empty; in that case fit also
        // keeps the old fitScale.
        initialized = width > 0f && height > 0f && !boardRect.isEmpty
        if (apply) dispatch()
    }

    override fun onGlobalLayout() {
        val w = container.width.toFloat()
        val h = container.height.toFloat()
        // Only a real size change recentres, so a layout pass at the same size leaves zoom and pan
        // alone; a zero size is ignored.
        if (w > 0f && h > 0f && (w != containerWidth || h != containerHeight)) centerOn(w, h, true)
    }

    private fun fit() {
        // An unmeasured container or empty content would divide by zero, so fitScale keeps its
        // previous value instead.
        if (containerWidth > 0f && containerHeight > 0f && !boardRect.isEmpty)
            // The smaller ratio makes the whole content fit: 500/1000 and 800/500 give 0.5.
            fitScale = minOf(containerWidth / boardRect.width(), containerHeight / boardRect.height())
    }

    private fun zoomAt(newZoom: Float, focusX: Float, focusY: Float) {
        val old = scale
        zoom = newZoom.coerceIn(minZoom, maxZoom)
        val ratio = scale / old
        // Keeps the content point under the focus in place by scaling its distance from the pan
        // edge by ratio. With focus 200, left 0 and ratio 2, left becomes -200, and that point
        // shows at 200 again.
        setPan(focusX - (focusX - bounds.left) * ratio, focusY - (focusY - bounds.top) * ratio, false)
        dispatch()
    }

    private fun setPan(left: Float, top: Float, allowOverScroll: Boolean) {
        val s = scale
        // bounds is rebuilt at the current scale before the ranges are computed, because
        // updateRange reads the pan from it.
        bounds.set(left, top, left + boardRect.width() * s, top + boardRect.height() * s)
        updateRange(true, rangeX)
        updateRange(false, rangeY)
        val over = if (allowOverScroll) getOverScrollLimit() else 0
        // offsetTo keeps the size and moves only the pan, clamped to each range widened by the
        // overscroll allowance on both sides.
        bounds.offsetTo(bounds.left.coerceIn((rangeX.min - over).toFloat(), (rangeX.max + over).toFloat()),
            bounds.top.coerceIn((rangeY.min - over).toFloat(), (rangeY.max + over).toFloat()))
    }

    private fun dispatch() {
        // Scale first, then translate, so a content point p is drawn at p * scale + pan.
        matrix.setScale(scale, scale)
        matrix.postTranslate(bounds.left, bounds.top)
        for (listener in listeners) listener.onUpdate(this, matrix)
    }

    companion object {
        @JvmField
        val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    }
}
