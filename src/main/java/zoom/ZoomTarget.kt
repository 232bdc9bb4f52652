/*
 * Listener interface that the zoom engine calls with its current matrix.
 */
package zoom

import android.graphics.Matrix
import app.zoom.ZoomEngine

/** Receives the engine's content matrix (scale, then pan) after each change. */
interface ZoomTarget {
    fun onUpdate(engine: ZoomEngine, matrix: Matrix)
}
