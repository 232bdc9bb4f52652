/*
 * Asks whether to clear the answers of a solved puzzle, using fixed title and message text and
 * offering a yes button and a no button that both report to one ClickListener.
 */
package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;

import callbacks.ClickListener;

import alert.DialogFragment;

public class AlvoliaSolvedDialog extends DialogFragment {

    public int choice = 0;
    /**
     * One listener instance serves both buttons, so it can tell them apart only through the button
     * id passed to its click callback.
     */
    public final ClickListener confirmListener =
            new ClickListener(5,this);


    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Вы решили этот сканворд");
        builder.setMessage("Очистить ответы этого сканворда?");
        builder.setPositiveButton("Да, очистить",
                this.confirmListener);
        builder.setNegativeButton("Нет",
                this.confirmListener);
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
