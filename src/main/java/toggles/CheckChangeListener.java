/*
 * A switch listener keyed by kind; only kind 2 does anything. It writes the rotation lock into
 * AdsSettings and its preferences, then recreates the start screen so the new setting takes
 * effect.
 */
package toggles;

import android.widget.CompoundButton;

import dialogs.RotationSettingsDialog;

import settings.AdsSettings;

/**
 * kind picks the switch: 2 is the autorotate switch of RotationSettingsDialog (on = autorotate,
 * off = rotation locked).
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (kind == 2) {
            RotationSettingsDialog dialog = (RotationSettingsDialog) target;
            AdsSettings prefs = AdsSettings.get(button.getContext());
            boolean locked = !isChecked;
            // Setting the switch to the saved state changes nothing.
            if (prefs.rotationLocked != locked) {
                // The in-memory field is set first, so code reading AdsSettings sees the change at
                // once. apply then writes the preference in the background.
                prefs.rotationLocked = locked;
                prefs.editor.putBoolean("ROT_LOCK", locked).apply();
                // The start screen picks its layout and orientation from the setting in onCreate.
                dialog.startPage.recreate();
            }
        }
    }
}
