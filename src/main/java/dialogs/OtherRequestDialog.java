/*
 * Dialog whose title, message and both button labels all come from the other_dialog string
 * resources. It uses the general styles rather than the risky ones: night for theme type 2 and day
 * otherwise. Both buttons report to confirmListener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import androidx.appcompat.app.AlertDialog;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;

import alert.DialogFragment;

public class OtherRequestDialog extends DialogFragment {

    /**
     * Shared by the positive and negative buttons, so the button id passed to its callback is the
     * only thing that separates them.
     */
    public final ClickListener confirmListener =
            new ClickListener(2, this);

    @Override
    public final Dialog onCreateDialog() {
        Resources resources = requireContext().getResources();
        Context context = requireActivity();
        AlertDialog.Builder builder;
        if (AttrResolver.getThemeType(context.getTheme()) == 2) {
            builder = new AlertDialog.Builder(context, R.style.swGeneralNightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(context, R.style.swGeneralDayDialogTheme);
        }
        builder.setTitle(resources.getString(R.string.other_dialog_title));
        builder.setMessage(resources.getString(R.string.other_dialog_content));
        builder.setPositiveButton(resources.getString(R.string.other_dialog_contact),
                this.confirmListener);
        builder.setNegativeButton(resources.getString(R.string.other_dialog_cancel),
                this.confirmListener);
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            // AboutOtherReq replaces the passed tag.
            super.show(fragment_manager, "AboutOtherReq");
        }
    }
}
