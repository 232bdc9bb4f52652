/*
 * Builds a themed alert dialog that reports a send failure chosen by errorType, with one close
 * button. errorType is read only in onCreateDialog, so callers set it before show, as
 * ProgressClickListener and ProgressTicker do.
 */
package progressdialog;

import android.app.Dialog;

import alert.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.solmevel.telbelix.R;
import dialogs.ButtonListener;
import androidx.appcompat.app.AlertDialog;
import theme.AttrResolver;

public class SendErrorDialogFragment extends DialogFragment {

  /**
   * Only "CONN" and "FREQ" get their own texts; any other value, including the default "ERR",
   * shows the general error.
   */
  public String errorType = "ERR";

  /**
   * Sets the general title and text first, then overrides both for a known type, and returns the
   * chosen text resource.
   */
  private int setDialogMessage(final AlertDialog.Builder dialogBuilder, final String type) {
    int errorTextCode;
    final var errorTitle = dialogBuilder.getContext().getText(R.string.sw_cloud_gen_error_title);
    dialogBuilder.setTitle(errorTitle);
    errorTextCode = R.string.sw_cloud_gen_error;
    if (type.equals("CONN")) {
      dialogBuilder.setTitle(dialogBuilder.getContext().getText(R.string.sw_cloud_net_error_title));
      errorTextCode = R.string.sw_cloud_net_error;
    } else if (type.equals("FREQ")) {
      dialogBuilder.setTitle(dialogBuilder.getContext().getText(R.string.sw_cloud_freq_error_title));
      errorTextCode = R.string.sw_cloud_freq_error;
    }
    dialogBuilder.setMessage(dialogBuilder.getContext().getText(errorTextCode));
    return errorTextCode;
  }

  @Override
  public final void show(final FragmentManager manager, final String tag) {
    // The tag argument is ignored and the fragment is always added as "SendError"; when the
    // manager's state is saved, nothing is shown.
    if (!manager.isStateSaved()) {
      super.show(manager, "SendError");
    }
  }

  @Override
  public final Dialog onCreateDialog() {
    final var curNightMode = AttrResolver.getThemeType(requireContext().getTheme());
    final var dialogBuilder =
        new AlertDialog.Builder(
            requireActivity(),
            curNightMode == 2
                ? R.style.swGeneralNightDialogTheme
                : R.style.swGeneralDayDialogTheme);

    setDialogMessage(dialogBuilder, errorType);
    dialogBuilder.setPositiveButton(dialogBuilder.getContext().getText(R.string.sw_send_error_close),
        new ButtonListener());

    return dialogBuilder.create();
  }
}
