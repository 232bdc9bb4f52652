/*
 * Mutable holder shared by the copy popup's click and dismiss listeners.
 */
package app.popup

import android.view.View

/** The "copy" popup shown over the clue bar by a long press: the popup, its anchor and the clue. */
class CopyPopupData {
    var popup: Any? = null
    var anchor: View? = null
    var text: String = ""
}
