/*
 * Handles the save button of the confirmation layout: it reads the copy-stats switch from the
 * content view it was built with and passes its state to the dialog's acceptCallback. If the view
 * has no switch, true is passed; if no callback is set, the click does nothing.
 */
package progressdialog;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.solmevel.telbelix.R;

/** Confirm save action for the received game. */
public final class SaveClickListener implements View.OnClickListener {
  public final ReceiveDialogFragment dialog;
  public final View view;

  public SaveClickListener(final ReceiveDialogFragment d, final View v) {
    dialog = d;
    view = v;
  }

  @Override
  public void onClick(final View v) {
    boolean switchState = true;
    final var switchBtn = view.findViewById(R.id.sw_recv_switch);
    if (switchBtn != null) {
      switchState = ((SwitchCompat) switchBtn).isChecked();
    }
    if (dialog.acceptCallback != null) {
      dialog.acceptCallback.accept(switchState);
    }
  }
}
