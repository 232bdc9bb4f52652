/*
 * Confirmation dialog for resetting statistics while keeping solved puzzles. It is themed like the
 * other risky dialogs, and both of its buttons are routed to one ClickListener that holds this
 * dialog.
 */
package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import androidx.appcompat.app.AlertDialog;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;

import alert.DialogFragment;

import settings.AdsSettings;

public class ClearStatsDialog extends DialogFragment {
    /**
     * Public so that it can be assigned from outside; it starts null and this class never sets it.
     */
    public AdsSettings statsStore = null;
    public final ClickListener confirmListener =
            new ClickListener(4, this);

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder;
        // Theme type 2 selects the night style; every other value selects the day style.
        if (AttrResolver.getThemeType(getContext().getTheme()) == 2) {
            builder = new AlertDialog.Builder(getActivity(), R.style.swRiskyNightDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.swRiskyDayDialogTheme);
        }
        builder.setTitle("Сбросить статистику?");
        builder.setMessage("Вся статистика будет удалена, но решённые сканворды сохранятся.");
        builder.setPositiveButton("Сбросить",
                this.confirmListener);
        builder.setNegativeButton("Отмена",
                this.confirmListener);
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Uses the fixed tag ClearStats whatever str holds, and does nothing after state is saved.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "ClearStats");
        }
    }
}
