package callbacks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import util.AppUtils;

/**
 * Button listeners of the confirmation dialogs, merged by R8 under one name; kind selects the
 * dialog: 1 DeleteDataDialog, 2 OtherRequestDialog. Their negative buttons only close the dialog.
 */
public final class ClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean positive = which == DialogInterface.BUTTON_POSITIVE;
        switch (kind) {
            case 1:
                // Erases all of the app's data on the device (settings, progress, stats) and ends
                // the app.
                if (positive) {
                    Context context = ((DialogFragment) owner).requireContext();
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                }
                break;
            case 2:
                if (positive) AppUtils.contactUs(((DialogFragment) owner).requireContext());
                break;
        }
    }
}
