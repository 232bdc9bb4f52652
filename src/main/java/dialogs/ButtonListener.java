/*
 * A click listener with an empty body, for dialogs that must pass one to a button.
 */
package dialogs;

import android.content.DialogInterface;

/** The OK button of a message dialog: the dialog closes itself, nothing more is to be done. */
public final class ButtonListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
