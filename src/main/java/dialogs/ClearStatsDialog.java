package dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import theme.AttrResolver;

import app.ads.AdUnitConfig;

import callbacks.ClickListener;

import com.solmevel.telbelix.R;

import alert.AlertParams;
import alert.DialogFragment;

import stats.StatsStore;

public class ClearStatsDialog extends DialogFragment {
    public StatsStore statsStore = null;
    /**
     * One listener instance handles both the reset and the cancel buttons.
     */
    public final ClickListener confirmListener =
            new ClickListener(4, this);

    @Override
    public final Dialog onCreateDialog() {
        AdUnitConfig builder;
        // Theme type 2 picks the night style; any other value picks the day style.
        if (AttrResolver.getThemeType(e().getTheme()) == 2) {
            builder = new AdUnitConfig(c(), R.style.swRiskyNightDialogTheme);
        } else {
            builder = new AdUnitConfig(c(), R.style.swRiskyDayDialogTheme);
        }
        ((AlertParams) builder.params).title = "Сбросить статистику?";
        ((AlertParams) builder.params).message = "Вся статистика будет удалена, но решённые сканворды сохранятся.";
        ((AlertParams) builder.params).positiveButtonText = "Сбросить";
        ((AlertParams) builder.params).positiveButtonListener = this.confirmListener;
        ((AlertParams) builder.params).negativeButtonText = "Отмена";
        ((AlertParams) builder.params).negativeButtonListener = this.confirmListener;
        return builder.create();
    }

    @Override
    public final void show(FragmentManager fragment_manager, String str) {
        // Dropped once state is saved, since committing the fragment then would fail. The tag is
        // always ClearStats.
        if (!fragment_manager.isStateSaved()) {
            super.show(fragment_manager, "ClearStats");
        }
    }
}
