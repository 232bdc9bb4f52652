package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import app.ads.AdUnitConfig;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.StartPage;

import alert.AlertParams;
import alert.DialogFragment;

public class ClearProgressDialog extends DialogFragment {

    public StartPage startPage = null;
    /**
     * One listener instance handles both buttons of this confirmation.
     */
    public final ClickListener confirmListener =
            new ClickListener(3, this);

    @Override
    public final Dialog onCreateDialog() {
        AdUnitConfig builder;
        // Theme type 2 picks the night style; any other value picks the day style.
        if (AttrResolver.getThemeType(e().getTheme()) == 2) {
            builder = new AdUnitConfig(c(), R.style.swRiskyNightDialogTheme);
        } else {
            builder = new AdUnitConfig(c(), R.style.swRiskyDayDialogTheme);
        }
        ((AlertParams) builder.params).title = "Очистить все сканворды?";
        ((AlertParams) builder.params).message = "Все Ваши ответы будут стёрты.";
        ((AlertParams) builder.params).positiveButtonText = "Да, очистить";
        ((AlertParams) builder.params).positiveButtonListener = this.confirmListener;
        ((AlertParams) builder.params).negativeButtonText = "Нет";
        ((AlertParams) builder.params).negativeButtonListener = this.confirmListener;
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Dropped once state is saved, since committing the fragment then would fail. The tag is
        // always ClearProgress.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "ClearProgress");
        }
    }
}
