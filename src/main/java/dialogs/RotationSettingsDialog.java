/*
 * Settings dialog with a single switch for screen rotation. onCreateDialog loads AdsSettings, sets
 * fonts on the title and label, wires the close button and the switch's CheckChangeListener, and
 * then shows the switch on when rotation is not locked. The class has no dismiss handling of its
 * own.
 */
package dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;

import callbacks.ViewClickListener;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.StartPage;

import alert.DialogFragment;

import toggles.CheckChangeListener;

import settings.AdsSettings;
import common.FontProvider;

public class RotationSettingsDialog extends DialogFragment {

    public View layoutView = null;
    public StartPage startPage = null;
    /**
     * Reloaded from AdsSettings.get on every onCreateDialog call.
     */
    public AdsSettings preferences = null;

    @Override
    public final Dialog onCreateDialog() {
        preferences = AdsSettings.get(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        layoutView = inflater.inflate(R.layout.rotation_settings_layout, null);
        builder.setView(layoutView);

        if (layoutView != null) {
            final FontProvider fonts = FontProvider.get(getContext());
            TextView tv;
            tv = layoutView.findViewById(R.id.rs_title);
            if (tv != null) tv.setTypeface(fonts.titleTypeface);
            tv = layoutView.findViewById(R.id.rs_ori_text);
            if (tv != null) tv.setTypeface(fonts.textTypeface);
        }
        if (layoutView != null) {
            final View btn;
            btn = layoutView.findViewById(R.id.rs_close);
            // Neither rs_close nor rs_ori_switch is null-checked, so the layout must contain both.
            btn.setOnClickListener(new ViewClickListener(12, this));

            final SwitchCompat sw;
            sw = layoutView.findViewById(R.id.rs_ori_switch);
            sw.setOnCheckedChangeListener(new CheckChangeListener(2, this));
        }
        if (layoutView != null && preferences != null) {
            final SwitchCompat sw;
            sw = layoutView.findViewById(R.id.rs_ori_switch);
            // The switch is the inverse of rotationLocked: locked shows off, unlocked shows on.
            // Because the listener is already attached, this call reaches it whenever it changes
            // the switch's state.
            if (sw != null) sw.setChecked(!preferences.rotationLocked);
        }

        final Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "RotSettings");
        }
    }
}
