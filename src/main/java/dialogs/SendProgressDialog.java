/*
 * Builds an alert dialog styled after the current theme type, with both buttons wired to this same
 * listener. onClick turns the button pressed into the page's MODE extra and starts the phone or
 * tablet progress page. The caller sets isTablet before showing the dialog. show skips the dialog
 * once the manager has saved its state, and it always uses its own tag.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.send_progress.ProgressPage;
import com.solmevel.telbelix.tablet.ProgressPageTablet;

import alert.DialogFragment;

/**
 * Offers to send this device's progress or to receive progress from another device; either
 * button opens the progress page (the tablet one when isTablet) in that mode ("MODE" extra).
 */
public class SendProgressDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Read only in onClick, so it must be set before the user taps a button.
     */
    public boolean isTablet = false;

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder;
        // Theme type 2 picks the night style; any other value picks the day style.
        if (AttrResolver.getThemeType(getContext().getTheme()) == 2) {
            builder = new AlertDialog.Builder(getActivity(), R.style.swGeneralNightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.swGeneralDayDialogTheme);
        }
        builder.setTitle("Перенос прогресса");
        builder.setMessage("Отправьте ответы с этого устройства и получите код или введите код, чтобы получить ответы с другого устройства.");
        builder.setPositiveButton("Отправить", this);
        builder.setNegativeButton("Получить", this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(getActivity(), isTablet ? ProgressPageTablet.class : ProgressPage.class);
        // Only the negative button means RECEIVE; the positive button, and any other value of
        // which, sends.
        intent.putExtra("MODE", which == DialogInterface.BUTTON_NEGATIVE ? "RECEIVE" : "SEND");
        startActivity(intent);
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Once the manager has saved its state, the call does nothing, and the dialog is not
        // shown.
        if (!fragment_manager.isStateSaved()) {
            // The tag passed by the caller is ignored; SendProgress is always used.
            super.show(fragment_manager, "SendProgress");
        }
    }
}
