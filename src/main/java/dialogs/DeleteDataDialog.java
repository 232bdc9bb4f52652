/*
 * Confirmation dialog for deleting data that takes its title and message from string resources and
 * uses fixed button labels. The activity's theme picks either the night or the day risky style,
 * and both buttons share confirmListener.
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

public class DeleteDataDialog extends DialogFragment {

    public final ClickListener confirmListener =
            new ClickListener(1, this);

    @Override
    public final Dialog onCreateDialog() {
        // requireContext and requireActivity throw if the fragment is not attached, whereas
        // getActivity, used by the sibling dialogs, would simply return null.
        Resources resources = requireContext().getResources();
        Context context = requireActivity();
        AlertDialog.Builder builder;
        // Only theme type 2 selects the night style.
        if (AttrResolver.getThemeType(context.getTheme()) == 2) {
            builder = new AlertDialog.Builder(context, R.style.swRiskyNightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(context, R.style.swRiskyDayDialogTheme);
        }
        builder.setTitle(resources.getString(R.string.del_dialog_title));
        builder.setMessage(resources.getString(R.string.del_dialog_content));
        builder.setPositiveButton("Да, очистить",
                this.confirmListener);
        builder.setNegativeButton("Нет",
                this.confirmListener);
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            // The tag is fixed as AboutDeleteData, and the call is a no-op once state is saved.
            super.show(fragment_manager, "AboutDeleteData");
        }
    }
}
