package progressdialog;

import android.app.Dialog;

import alert.AlertParams;
import alert.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.solmevel.telbelix.R;
import dialogs.ButtonListener;
import app.ads.AdUnitConfig;
import themes.AttrResolver;

public class SendErrorDialogFragment extends DialogFragment {

  public String errorType = "ERR";

  /**
   * Starts with the general error title and text; CONN and FREQ replace both, and any other type
   * keeps them. Returns the chosen text resource.
   */
  private int setDialogMessage(final AdUnitConfig dialogBuilder, final String type) {
    final AlertParams p = (AlertParams) dialogBuilder.params;
    int errorTextCode;
    final var errorTitle = p.context.getText(R.string.sw_cloud_gen_error_title);
    p.title = errorTitle;
    errorTextCode = R.string.sw_cloud_gen_error;
    // type must not be null; errorType defaults to ERR, which shows the general error.
    if (type.equals("CONN")) {
      p.title = p.context.getText(R.string.sw_cloud_net_error_title);
      errorTextCode = R.string.sw_cloud_net_error;
    } else if (type.equals("FREQ")) {
      p.title = p.context.getText(R.string.sw_cloud_freq_error_title);
      errorTextCode = R.string.sw_cloud_freq_error;
    }
    p.message = p.context.getText(errorTextCode);
    return errorTextCode;
  }

  /**
   * The tag argument is ignored; this fragment is always added as SendError.
   */
  @Override
  public final void N(final FragmentManager manager, final String tag) {
    if (!manager.L()) {
      super.N(manager, "SendError");
    }
  }

  @Override
  public final Dialog K() {
    final var curNightMode = AttrResolver.getThemeMode(E().getTheme());
    final var dialogBuilder =
        new AdUnitConfig(
            D(),
            curNightMode == 2
                ? R.style.swGeneralNightDialogTheme
                : R.style.swGeneralDayDialogTheme);

    // The message must be set before create, since create builds the dialog from these params.
    setDialogMessage(dialogBuilder, errorType);
    final var p = (AlertParams) dialogBuilder.params;
    p.positiveButtonText = p.context.getText(R.string.sw_send_error_close);
    p.positiveButtonListener = new ButtonListener();

    return dialogBuilder.create();
  }
}
