package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import app.ads.AdUnitConfig;

import callbacks.ClickListener;

import alert.AlertParams;
import alert.DialogFragment;

public class AlvoliaSolvedDialog extends DialogFragment {

    public int choice = 0;
    /**
     * One listener instance serves both buttons.
     */
    public final ClickListener confirmListener =
            new ClickListener(5,this);


    @Override
    public final Dialog onCreateDialog() {
        // No explicit style is passed, so the builder's default theme applies.
        AdUnitConfig builder = new AdUnitConfig(c());
        ((AlertParams) builder.params).title = "Вы решили этот сканворд";
        ((AlertParams) builder.params).message = "Очистить ответы этого сканворда?";
        ((AlertParams) builder.params).positiveButtonText = "Да, очистить";
        ((AlertParams) builder.params).positiveButtonListener = this.confirmListener;
        ((AlertParams) builder.params).negativeButtonText = "Нет";
        ((AlertParams) builder.params).negativeButtonListener =this.confirmListener;
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Dropped once state is saved, to avoid a failing fragment commit. The tag is always
        // AlvoliaSolved.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "AlvoliaSolved");
        }
    }
}
