/*
 * When the popup closes, clears the stored popup and turns off the clue bar's highlight,
 * invalidating only if the highlight was on; without an anchor it does nothing.
 */
package app.listeners

import android.widget.PopupWindow
import app.popup.CopyPopupData
import com.solmevel.telbelix.views.SingleLineQuestionView

/** The copy popup closed: the clue bar drops its highlight. */
class PopupDismissListener(val data: CopyPopupData) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        val view = data.anchor as SingleLineQuestionView? ?: return
        data.popup = null
        if (view.highlighted) {
            view.highlighted = false
            view.invalidate()
        }
    }
}
