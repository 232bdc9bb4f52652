/*
 * Shows the initial help layout in a dialog that always uses the day style, and wires its continue
 * button to a ViewClickListener holding this dialog.
 */
package dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;

import callbacks.ViewClickListener;

import com.solmevel.telbelix.R;

import alert.DialogFragment;

public class InitialHelpDialog extends DialogFragment {
    /**
     * Created once per fragment instance and reused every time the dialog is rebuilt.
     */
    public final ViewClickListener continueListener =
            new ViewClickListener(11, this);

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.swDayDialogTheme);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View layoutView = inflater.inflate(R.layout.initial_help_layout, null);

        if (layoutView != null) {
            Button btn = layoutView.findViewById(R.id.help_continue);
            // If the layout has no help_continue button, the dialog is left without a continue
            // handler rather than failing.
            if (btn != null) btn.setOnClickListener(this.continueListener);
        }
        builder.setView(layoutView);
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            // Uses the tag InitialHelp, and is skipped after state save.
            super.show(fragment_manager, "InitialHelp");
        }
    }
}
