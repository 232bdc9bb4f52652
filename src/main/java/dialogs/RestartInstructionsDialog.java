package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import app.ads.AdUnitConfig;

import com.solmevel.telbelix.R;

import alert.AlertParams;
import alert.DialogFragment;

public class RestartInstructionsDialog extends DialogFragment {

    @Override
    public final Dialog onCreateDialog() {
        AdUnitConfig builder = new AdUnitConfig(c());
        ((AlertParams) builder.params).title = ((AlertParams) builder.params).context.getText(R.string.txtInstructionsCapitalized);
        ((AlertParams) builder.params).message = ((AlertParams) builder.params).context.getText(R.string.txtRestartInstructions);
        // A new listener is built on each creation, and the dialog has only a positive button.
        final ButtonListener restartListener =
                new ButtonListener();
        ((AlertParams) builder.params).positiveButtonText = ((AlertParams) builder.params).context.getText(R.string.txtRestartDialogOK);
        ((AlertParams) builder.params).positiveButtonListener = restartListener;
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Dropped once state is saved, to avoid a failing fragment commit. The tag is always
        // RestartInstructions.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "RestartInstructions");
        }
    }
}
