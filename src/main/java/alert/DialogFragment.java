/*
 * Routes the framework's onCreateDialog(Bundle) to a no-argument method that subclasses override;
 * by default it hands the androidx base a null Bundle.
 */
package alert;

import android.app.Dialog;
import android.os.Bundle;

/** Base of the app's dialogs: they build their dialog in onCreateDialog() without a Bundle. */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    public Dialog onCreateDialog() {
        return super.onCreateDialog(null);
    }
}
