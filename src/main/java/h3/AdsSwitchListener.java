/*
 * Stores each change of the switch in two places: the in-memory AdsSettings field, and the
 * USER_CONSENT preference, written through the editor.
 */
package h3;

import android.widget.CompoundButton;

import settings.AdsSettings;

/**
 * The personalised-ads switch (about page, ad page): stores the choice as AdsSettings.userConsent,
 * which the ad code hands to the ad network with each request.
 */
public final class AdsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public AdsSwitchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AdsSettings settings = AdsSettings.get(button.getContext());
        // The field is updated first so that readers in the same process see the choice at once;
        // apply writes the preference in the background.
        settings.userConsent = checked;
        settings.editor.putBoolean("USER_CONSENT", checked).apply();
    }
}
