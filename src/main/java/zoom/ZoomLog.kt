/*
 * Engine logger with a single tag. Level 2 and above logs as a warning and lower levels log as
 * info; the data items are joined with spaces.
 */
package zoom

import android.util.Log

/** Log of the zoom engine: level 0 verbose, 1 info, 2 warning; levels below minLevel are dropped. */
object ZoomLog {
    @JvmStatic
    var minLevel = 2

    @JvmStatic
    fun log(level: Int, vararg data: Any?) {
        if (level < minLevel) return
        Log.println(if (level >= 2) Log.WARN else Log.INFO, "ZoomEngine", data.joinToString(" "))
    }
}
