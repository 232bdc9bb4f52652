/*
 * Builds the Alvolia settings dialog from an inflated layout, sets the shared fonts on its titles,
 * radio buttons and sound label, and loads the stored keyboard mode and key-sound flag into a
 * radio group and a switch. Nothing is saved while the dialog is open. onDismiss reads both
 * controls back, writes any changed value to the AdsSettings fields and to its SharedPreferences
 * editor, and then updates the page. The layout view is kept in a field so that onDismiss reads
 * the same controls that onCreateDialog filled in.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import androidx.appcompat.app.AlertDialog;
import app.zoom.ZoomEngine;

import callbacks.ViewClickListener;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.AlvoliaPage;
import com.solmevel.telbelix.views.AlvoliaView;

import alert.DialogFragment;

import settings.AdsSettings;
import common.FontProvider;

import telbelix.controller.AlvoliaController;

public class AlvoliaSettingsDialog extends DialogFragment {

    /**
     * Stays null until onCreateDialog runs, and onDismiss does nothing while it is null.
     */
    public View layoutView = null;
    /**
     * Assigned by the caller. While it stays null, changes are still stored, but the page is
     * neither refreshed nor recreated.
     */
    public AlvoliaPage alvoliaPage = null;
    public static final int[] titleIds = {R.id.ks_title, R.id.ks_key_title};
    public static final int[] modeIds = {R.id.ks_anagram, R.id.ks_full};
    public static final int[] soundIds = {R.id.ks_key_sound};

    @Override
    public final Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        layoutView = inflater.inflate(R.layout.alvolia_settings_layout, null);
        builder.setView(layoutView);

        if (layoutView != null) {
            final FontProvider fonts = FontProvider.get(getContext());
            TextView tv;
            // Each loop skips ids that the layout lacks, so a missing view is simply left
            // unstyled.
            for (int id : titleIds) {
                tv = layoutView.findViewById(id);
                if (tv != null) tv.setTypeface(fonts.titleTypeface);
            }
            for (int id : soundIds) {
                tv = layoutView.findViewById(id);
                if (tv != null) tv.setTypeface(fonts.textTypeface);
            }
            RadioButton radio;
            for (int id : modeIds) {
                radio = layoutView.findViewById(id);
                if (radio != null) radio.setTypeface(fonts.textTypeface);
            }
        }
        if (layoutView != null) {
            View btn;
            btn = layoutView.findViewById(R.id.ks_close);
            // The close button lookup has no null check, so the layout must contain ks_close.
            btn.setOnClickListener(new ViewClickListener(13, this));
        }
        if (layoutView != null) {
            AdsSettings preferences = AdsSettings.get(getContext());
            RadioGroup rg;
            rg = layoutView.findViewById(R.id.ks_radio);
            if (rg != null) {
                // Only a keyboardMode of 1 checks ks_full; 0 or any other stored value checks
                // ks_anagram.
                rg.check(preferences.keyboardMode == 1 ? R.id.ks_full : R.id.ks_anagram);
            }
            SwitchCompat sw;
            sw = layoutView.findViewById(R.id.ks_key_sound_switch);
            if (sw != null) {
                sw.setChecked(preferences.keySound);
            }
        }
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling, including a touch outside the dialog, still dismisses it, so onDismiss saves
        // whatever the controls show.
        setCancelable(true);
        return dialog;
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            // The passed tag is ignored and SwSettings is used instead; the call is dropped once
            // state is saved.
            super.show(fragment_manager, "SwSettings");
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (layoutView != null) {
            boolean flag;
            AdsSettings preferences = AdsSettings.get(getContext());
            RadioGroup rg;
            rg = layoutView.findViewById(R.id.ks_radio);
            if (rg != null) {
                // Maps the radio group back to 1 for ks_full and 0 otherwise. For example, a
                // stored 2 shown as anagram is rewritten as 0 on dismiss.
                flag = rg.getCheckedRadioButtonId() == R.id.ks_full;
                int mode = flag ? 1 : 0;
                // Writes only on a change, and updates the in-memory field and the KEYBRD key
                // together so that the two stay equal.
                if (mode != preferences.keyboardMode) {
                    preferences.keyboardMode = mode;

                    SharedPreferences.Editor editor = preferences.editor;
                    editor.putInt("KEYBRD", mode);
                    editor.apply();
                }
            }
            SwitchCompat sw;
            sw = layoutView.findViewById(R.id.ks_key_sound_switch);
            if (sw != null) {
                flag = sw.isChecked();
                // The same write-on-change rule applies to key sound, stored under KEY_SND.
                if (flag != preferences.keySound) {
                    preferences.keySound = flag;

                    SharedPreferences.Editor editor = preferences.editor;
                    editor.putBoolean("KEY_SND", flag);
                    editor.apply();
                }
            }
            if (alvoliaPage != null) {
                // Compares against the value just saved. Equal modes only need the audio feedback
                // refreshed, because only the sound flag can have changed.
                if (alvoliaPage.keyboardMode == preferences.keyboardMode) {
                    alvoliaPage.updateAudioFeedback();
                } else {
                    // Keyboard mode changed: detach the layout listener and rebuild the page
                    AlvoliaController controller = alvoliaPage.game;
                    if (controller != null) {
                        AlvoliaView alvoliaView = controller.alvoliaView;
                        if (alvoliaView != null) {
                            ViewTreeObserver viewTreeObserver = alvoliaView.getViewTreeObserver();
                            if (viewTreeObserver != null) {
                                ZoomEngine zoom = alvoliaView.zoomEngine;
                                if (zoom != null) {
                                    // Detaches the zoom engine from the view's layout observer
                                    // before the page is rebuilt, so the old view stops calling
                                    // it.
                                    viewTreeObserver.removeOnGlobalLayoutListener(zoom);
                                }
                            }
                        }

                    }
                    // The static themeChanging flag is raised on every mode change, just before
                    // the page is recreated.
                    AttrResolver.themeChanging = true;
                    alvoliaPage.recreate();
                }
            }
        }
    }
}
