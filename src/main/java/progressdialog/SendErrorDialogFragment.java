package progressdialog;

import android.app.Dialog;

import alert.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.solmevel.telbelix.R;
import dialogs.ButtonListener;
import androidx.appcompat.app.AlertDialog;
import theme.AttrResolver;

public class SendErrorDialogFragment extends DialogFragment {

  public String errorType = "ERR";

  /**
   * Starts with the general error title and text; CONN and FREQ replace both, and any other type
   * keeps them. Returns the chosen text resource.
   */
  private int setDialogMessage(final AlertDialog.Builder dialogBuilder, final String type) {
    final AlertDialog.Builder p = dialogBuilder;
    int errorTextCode;
    final var errorTitle = p.getContext().getText(R.string.sw_cloud_gen_error_title);
    p.setTitle(errorTitle);
    errorTextCode = R.string.sw_cloud_gen_error;
    // type must not be null; errorType defaults to ERR, which shows the general error.
    if (type.equals("CONN")) {
      p.setTitle(p.getContext().getText(R.string.sw_cloud_net_error_title));
      errorTextCode = R.string.sw_cloud_net_error;
    } else if (type.equals("FREQ")) {
      p.setTitle(p.getContext().getText(R.string.sw_cloud_freq_error_title));
      errorTextCode = R.string.sw_cloud_freq_error;
    }
    p.setMessage(p.getContext().getText(errorTextCode));
    return errorTextCode;
  }

  /**
   * The tag argument is ignored; this fragment is always added as SendError.
   */
  @Override
  public final void show(final FragmentManager manager, final String tag) {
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

    // The message must be set before create, since create builds the dialog from these params.
    setDialogMessage(dialogBuilder, errorType);
    final var p = dialogBuilder;
    p.setPositiveButton(p.getContext().getText(R.string.sw_send_error_close),
        new ButtonListener());

    return dialogBuilder.create();
  }
}
