/*
 * Hosts a themed alert dialog whose body is one FrameLayout that showStatus refills with a layout
 * chosen by a numeric status code. Codes 1, 2, 3, 7 and 8 show an error message with a close
 * button, 4 and 5 a loading or saving state, and 6 a save confirmation with a stats switch and a
 * save button. Dismissal and cancellation both run onDismissCallback when it is set, and the save
 * button hands the switch state to acceptCallback through SaveClickListener.
 */
package progressdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import alert.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.OnAcceptListener;
import tasks.Callback;
import com.solmevel.telbelix.R;
import androidx.appcompat.app.AlertDialog;
import theme.AttrResolver;
import common.FontProvider;

public class ReceiveDialogFragment extends DialogFragment {

  /**
   * -1 means no status yet; showStatus stores the code before anything else, and onCreateDialog
   * replays any positive code when it builds the dialog.
   */
  public int errorCode = -1;

  /**
   * Created in each onCreateDialog call; showStatus calls removeAllViews on it whenever an
   * activity is attached, so it must exist by then.
   */
  public FrameLayout contentFrame = null;

  public Callback onDismissCallback = null;

  /**
   * Receives the switch state from SaveClickListener when the save button of status 6 is pressed;
   * while null, that click does nothing.
   */
  public OnAcceptListener acceptCallback = null;

  public static void setTextAndFont(final TextView text, final Typeface font, final int resId) {
    text.setTypeface(font);
    text.setText(resId);
  }

  /**
   * The tag argument is ignored and the fragment is always added as "ReceiveError"; when the
   * manager's state is saved, the call does nothing at all.
   */
  @Override
  public final void show(final FragmentManager manager, final String tag) {
    if (!manager.isStateSaved()) {
      // Show only when the fragment manager allows it.
      super.show(manager, "ReceiveError");
    }
  }

  @Override
  public final Dialog onCreateDialog() {
    contentFrame = new FrameLayout(requireContext());
    contentFrame.setLayoutParams(
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // A theme type of 2 selects the night dialog style; any other value selects the day style.
    final int curNightMode = AttrResolver.getThemeType(requireContext().getTheme());

    final var dialogBuilder =
        new AlertDialog.Builder(
            requireActivity(),
            curNightMode == 2
                ? R.style.swGeneralNightDialogTheme
                : R.style.swGeneralDayDialogTheme);
    dialogBuilder.setView(contentFrame);

    // Replays a stored code into the frame just created; the test skips both -1 and 0.
    if (errorCode > 0) {
      showStatus(errorCode);
    }

    // Create the dialog and return it
    return dialogBuilder.create();
  }

  /**
   * Stores the code, then rebuilds the dialog body. An unknown code leaves contentView null, so
   * the frame ends up empty.
   */
  public final void showStatus(final int code) {
    errorCode = code;
    final Activity owner = getActivity();
    if (owner == null) {
      return;
    }
    View contentView = null;

    // Dialog with error message
    if ((code == 3)
        || (code == 2)
        || (code == 1)
        || (code == 7)
        || (code == 8)) {
      contentView = owner.getLayoutInflater().inflate(R.layout.progress_recv_dialog, null);
      int titleCode;
      int textCode;
      int btnCode = R.string.sw_send_error_close;
      // Code 2 starts with the wrong-code texts and every other code with the general error; the
      // checks below override them for 1, 7 and 8, so only code 3 keeps the general error.
      if (code == 2) {
        titleCode = R.string.sw_cloud_wrong_code_title;
        textCode = R.string.sw_cloud_wrong_code;
      } else {
        titleCode = R.string.sw_cloud_gen_error_title;
        textCode = R.string.sw_cloud_gen_error;
      }
      if (code == 1) {
        titleCode = R.string.sw_cloud_net_error_title;
        textCode = R.string.sw_cloud_net_error;
      }
      if (code == 7) {
        titleCode = R.string.sw_cloud_old_app_title;
        textCode = R.string.sw_cloud_old_app;
      }
      if (code == 8) {
        titleCode = R.string.sw_cloud_freq_error_title;
        textCode = R.string.sw_cloud_freq_error;
      }
      final FontProvider fontProvider = FontProvider.get(owner);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_diag_title),
          fontProvider.titleTypeface,
          titleCode);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_diag_text),
          fontProvider.textTypeface,
          textCode);
      AppCompatButton button = contentView.findViewById(R.id.sw_recv_diag_btn);
      button.setTypeface(fontProvider.titleTypeface);
      button.setText(btnCode);
      button.setOnClickListener(new DialogCloseListener(this, 2));
    }

    // Dialog with loading state
    if ((code == 4) || (code == 5)) {
      contentView =
          owner.getLayoutInflater().inflate(R.layout.progress_recv_dialog_loading, null);
      final FontProvider fontProvider = FontProvider.get(owner);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_diag_title),
          fontProvider.titleTypeface,
          code == 5
              ? R.string.sw_cloud_saving
              : R.string.sw_cloud_loading);
      TextView textView = contentView.findViewById(R.id.sw_recv_diag_content);
      // Code 5 shows the don't-close text and hides the button, so it can't be dismissed by a
      // click; code 4 hides the text and offers a close button.
      if (code == 5) {
        setTextAndFont(
            textView, fontProvider.textTypeface, R.string.sw_cloud_dont_close);
      } else {
        textView.setVisibility(View.GONE);
      }
      AppCompatButton button = contentView.findViewById(R.id.sw_recv_diag_btn);
      if (code == 4) {
        button.setTypeface(fontProvider.titleTypeface);
        button.setText(R.string.sw_send_error_close);
        button.setOnClickListener(
            new DialogCloseListener(this, 1));
      } else {
        button.setVisibility(View.GONE);
      }
    }

    // Dialog to confirm saving
    if (code == 6) {
      contentView =
          owner.getLayoutInflater().inflate(R.layout.progress_recv_dialog_to_save, null);
      final FontProvider fontProvider = FontProvider.get(owner);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_diag_title),
          fontProvider.titleTypeface,
          R.string.sw_cloud_saving);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_diag_text),
          fontProvider.textTypeface,
          R.string.sw_cloud_confirm_save);
      setTextAndFont(
          contentView.findViewById(R.id.sw_recv_switch_text),
          fontProvider.textTypeface,
          R.string.sw_cloud_copy_stats);
      SwitchCompat switchBtn = contentView.findViewById(R.id.sw_recv_switch);
      // The switch starts on, matching SaveClickListener's default of true when it can't find the
      // switch.
      switchBtn.setChecked(true);
      AppCompatButton button = contentView.findViewById(R.id.sw_recv_diag_btn);
      button.setTypeface(fontProvider.titleTypeface);
      button.setText(R.string.sw_send_error_close);
      button.setOnClickListener(
          new DialogCloseListener(this, 0));
      AppCompatButton btnSave = contentView.findViewById(R.id.sw_recv_diag_btn_save);
      btnSave.setTypeface(fontProvider.titleTypeface);
      btnSave.setText(R.string.sw_send_error_save);
      // The save button only reports the switch state through acceptCallback; it does not dismiss
      // the dialog itself.
      btnSave.setOnClickListener(new SaveClickListener(this, contentView));
    }

    // setCancelable gets false only for the saving state 5.
    setCancelable(code != 5);
    // Clearing first makes each call replace the body rather than stack layouts.
    contentFrame.removeAllViews();
    if (contentView != null) {
      contentFrame.addView(contentView);
    }
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
    if (onDismissCallback != null) {
      onDismissCallback.run();
    }
  }

  /**
   * Doesn't call super.onCancel; it only runs the callback, just as onDismiss does after its
   * superclass call.
   */
  @Override
  public void onCancel(final DialogInterface dialog) {
    if (onDismissCallback != null) {
      onDismissCallback.run();
    }
  }
}
