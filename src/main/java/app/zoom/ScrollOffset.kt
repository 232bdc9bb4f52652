package app.zoom

/** A pan position or a pan distance of the zoom engine, in view pixels. */
class ScrollOffset(val x: Float, val y: Float)
