/*
 * Confirmation dialog for clearing all saved puzzles, with fixed title, message and button text
 * and a style chosen by the current theme. Both buttons go to a single ClickListener built with
 * this dialog.
 */
package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import androidx.appcompat.app.AlertDialog;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.StartPage;

import alert.DialogFragment;

public class ClearProgressDialog extends DialogFragment {

    /**
     * Left null unless the caller assigns it before showing the dialog.
     */
    public StartPage startPage = null;
    public final ClickListener confirmListener =
            new ClickListener(3, this);

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder;
        // A theme type of 2 picks the night risky style; any other value picks the day style.
        if (AttrResolver.getThemeType(getContext().getTheme()) == 2) {
            builder = new AlertDialog.Builder(getActivity(), R.style.swRiskyNightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.swRiskyDayDialogTheme);
        }
        builder.setTitle("Очистить все сканворды?");
        builder.setMessage("Все Ваши ответы будут стёрты.");
        builder.setPositiveButton("Да, очистить",
                this.confirmListener);
        builder.setNegativeButton("Нет",
                this.confirmListener);
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // The passed tag is replaced by ClearProgress, and showing is skipped once the fragment
        // manager's state is saved.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "ClearProgress");
        }
    }
}
