/*
 * Copies the clue text to the system clipboard under the label "clue", then dismisses the stored
 * popup, which is typed Any and is cast first.
 */
package app.handlers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import app.popup.CopyPopupData

/** Kind 18: a click on the copy popup puts the clue on the clipboard and closes the popup. */
class MultiModeClickListener(val kind: Int, val data: CopyPopupData) : View.OnClickListener {
    override fun onClick(view: View) {
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("clue", data.text))
        (data.popup as PopupWindow?)?.dismiss()
    }
}
