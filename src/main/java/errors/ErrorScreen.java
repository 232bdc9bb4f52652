/*
 * Replaces the activity's content with the error layout and picks the message by kind. It then
 * wires the restart-instructions and contact buttons to their actions.
 */
package errors;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solmevel.telbelix.R;

import dialogs.RestartInstructionsDialog;
import util.AppUtils;

/** Shows the error page in place of a screen's content. */
public final class ErrorScreen {

    /** kind 1: the Application is not GlobalApp; kind 2: the level pack holds no levels. */
    public static void show(int kind, Activity activity) {
        activity.setContentView(R.layout.error_page);
        TextView message = activity.findViewById(R.id.ep_something_wrong);
        // Any kind other than 2 gets the generic message.
        message.setText(kind == 2 ? R.string.txtNoLevels : R.string.txtSomethingWrong);
        activity.findViewById(R.id.ep_restart_instructions).setOnClickListener(view -> {
            // The restart dialog needs a support fragment manager, so on a plain Activity this tap
            // does nothing.
            if (activity instanceof FragmentActivity) {
                new RestartInstructionsDialog().show(
                        ((FragmentActivity) activity).getSupportFragmentManager(), "RestartInstructions");
            }
        });
        activity.findViewById(R.id.ep_contact_us).setOnClickListener(view -> AppUtils.contactUs(activity));
    }
}
