package progressdialog;

import android.view.View;

/** Button click listener to dismiss the dialog. */
public final class DialogCloseListener implements View.OnClickListener {
  public final ReceiveDialogFragment dialog;
  public final int action;

  public DialogCloseListener(final ReceiveDialogFragment d, final int type) {
    action = type;
    dialog = d;
  }

  @Override
  public void onClick(final View v) {
    // Every action value makes the same dismiss() call; the value only records which button
    // created the listener.
    switch (action) {
      case 0:
        dialog.dismiss();
        break;
      case 1:
        dialog.dismiss();
        break;
      default:
        dialog.dismiss();
        break;
    }
  }
}
