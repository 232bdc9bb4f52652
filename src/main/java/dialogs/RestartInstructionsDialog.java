/*
 * Shows the instructions text from string resources in an unthemed dialog with a single positive
 * button, which is handled by a ButtonListener created fresh on each build.
 */
package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;

import com.solmevel.telbelix.R;

import alert.DialogFragment;

public class RestartInstructionsDialog extends DialogFragment {

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // All three texts are resolved through the builder's context, which is built from
        // getActivity().
        builder.setTitle(builder.getContext().getText(R.string.txtInstructionsCapitalized));
        builder.setMessage(builder.getContext().getText(R.string.txtRestartInstructions));
        builder.setPositiveButton(builder.getContext().getText(R.string.txtRestartDialogOK),
                new ButtonListener());
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            // The tag is always RestartInstructions, whatever str holds.
            super.show(fragment_manager, "RestartInstructions");
        }
    }
}
