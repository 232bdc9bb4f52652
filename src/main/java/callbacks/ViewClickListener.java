/*
 * Dismisses the dialog that owns the clicked button. owner must be a DialogFragment.
 */
package callbacks;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Click listeners of the dialogs' close buttons, merged by R8 under one name: kinds 11
 * (InitialHelpDialog), 12 (RotationSettingsDialog) and 13 (AlvoliaSettingsDialog) dismiss the
 * dialog; the dialog saves its settings in onDismiss.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ViewClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * kind is not read, so every kind behaves the same; nothing is saved here.
     */
    @Override
    public void onClick(View view) {
        ((DialogFragment) owner).dismiss();
    }
}
