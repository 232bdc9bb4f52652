package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import app.ads.AdUnitConfig;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;

import alert.AlertParams;
import alert.DialogFragment;

public class OtherRequestDialog extends DialogFragment {

    /**
     * One listener instance serves both the positive and the negative button.
     */
    public final ClickListener confirmListener =
            new ClickListener(2, this);

    @Override
    public final Dialog onCreateDialog() {
        Resources resources = E().getResources();
        Context context = D();
        AdUnitConfig builder;
        // Theme type 2 selects the general night style; any other value uses the day style.
        if (AttrResolver.getThemeType(context.getTheme()) == 2) {
            builder = new AdUnitConfig(context, R.style.swGeneralNightDialogTheme);
        } else {
            builder = new AdUnitConfig(context, R.style.swGeneralDayDialogTheme);
        }
        ((AlertParams) builder.params).title = resources.getString(R.string.other_dialog_title);
        ((AlertParams) builder.params).message = resources.getString(R.string.other_dialog_content);
        ((AlertParams) builder.params).positiveButtonText = resources.getString(R.string.other_dialog_contact);
        ((AlertParams) builder.params).positiveButtonListener = this.confirmListener;
        ((AlertParams) builder.params).negativeButtonText = resources.getString(R.string.other_dialog_cancel);
        ((AlertParams) builder.params).negativeButtonListener = this.confirmListener;
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Skipped after state is saved, because the fragment transaction would fail then. The
        // fixed tag replaces the passed one.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "AboutOtherReq");
        }
    }
}
