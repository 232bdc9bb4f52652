/*
 * Runs the button actions of several confirmation dialogs, choosing by kind and casting owner to
 * the dialog of that kind. Kinds 1 and 2 need only a context. Kinds 3 and 5 reach the StartPage:
 * they clear stored progress in the database on its executor and in the in-memory level array,
 * then refresh the level list. Kind 4 zeroes the stats and redraws them if they are shown. Any
 * other kind does nothing.
 */
package callbacks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import app.ads.TaskRunner;

import com.solmevel.telbelix.StartPage;

import dialogs.AlvoliaSolvedDialog;
import dialogs.ClearProgressDialog;
import dialogs.ClearStatsDialog;

import fragments.StatsFragment;

import java.util.Arrays;

import settings.AdsSettings;

import storage.LevelState;

import util.AppUtils;

/**
 * Button listeners of the confirmation dialogs, merged by R8 under one name; kind selects the
 * dialog: 1 DeleteDataDialog, 2 OtherRequestDialog, 3 ClearProgressDialog, 4 ClearStatsDialog,
 * 5 AlvoliaSolvedDialog. Negative buttons only close the dialog, except 5's, which opens the level.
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
        // Only BUTTON_POSITIVE counts as yes; the negative and neutral buttons are treated the
        // same.
        boolean positive = which == DialogInterface.BUTTON_POSITIVE;
        switch (kind) {
            case 1:
                // Erases all of the app's data on the device (settings, progress, stats) and ends
                // the app.
                if (positive) {
                    // The dialog must still be attached, because requireContext throws otherwise.
                    Context context = ((DialogFragment) owner).requireContext();
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                }
                break;
            case 2:
                if (positive) AppUtils.contactUs(((DialogFragment) owner).requireContext());
                break;
            case 3:
                // Erases every level's stored answers; the tiles then show no progress.
                if (positive) {
                    ClearProgressDialog clearDialog = (ClearProgressDialog) owner;
                    // Uses the page the dialog was given; failing that it uses the dialog's
                    // activity, which must then be a StartPage.
                    StartPage page = clearDialog.startPage != null ? clearDialog.startPage : (StartPage) clearDialog.requireActivity();
                    // The database clear runs on the executor, while the array below is cleared at
                    // once, so the tiles redraw as unsolved without waiting for the database.
                    page.gameStateDatabase.executor.execute(() -> page.gameStateDatabase.getGameDao().clear());
                    Arrays.fill((LevelState[]) page.gameConfig.levels, null);
                    // Any link of this chain may be null, for example before the pager has built
                    // its first page; in that case only the data is cleared.
                    if (page.pagerAdapter != null && page.pagerAdapter.firstPage != null && page.pagerAdapter.firstPage.levelAdapter != null) {
                        page.pagerAdapter.firstPage.levelAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                // Resets the stats the game end page keeps; solved levels stay.
                if (positive) {
                    ClearStatsDialog statsDialog = (ClearStatsDialog) owner;
                    // Falls back to the shared settings object when the dialog holds none.
                    AdsSettings stats = statsDialog.statsStore != null ? statsDialog.statsStore : AdsSettings.get(statsDialog.requireContext());
                    stats.statGames = 0;
                    stats.minFillPercent = -1f;
                    stats.maxFillPercent = 0f;
                    stats.totalFillPercent = 0f;
                    stats.saveStats();
                    // The stats are redrawn only when the dialog was shown from a StatsFragment.
                    if (statsDialog.getParentFragment() instanceof StatsFragment) {
                        ((StatsFragment) statsDialog.getParentFragment()).showStats();
                    }
                }
                break;
            case 5: {
                // A solved level: yes clears its answers, no opens it as it is.
                AlvoliaSolvedDialog solvedDialog = (AlvoliaSolvedDialog) owner;
                StartPage page = (StartPage) solvedDialog.requireActivity();
                // choice is used both as the slot in the levels array and as the tile position in
                // the adapter.
                int level = solvedDialog.choice;
                if (positive) {
                    // A fresh LevelState for this level goes to TaskRunner kind 14 on the database
                    // executor, while the in-memory slot is nulled at once.
                    page.gameStateDatabase.executor.execute(new TaskRunner(14, page.gameStateDatabase, new LevelState(level)));
                    ((LevelState[]) page.gameConfig.levels)[level] = null;
                    if (page.pagerAdapter != null && page.pagerAdapter.firstPage != null && page.pagerAdapter.firstPage.levelAdapter != null) {
                        // Only this level's tile is rebound; the rest of the list stays as it is.
                        page.pagerAdapter.firstPage.levelAdapter.notifyItemChanged(level);
                    }
                } else {
                    page.openLevel(level);
                }
                break;
            }
        }
    }
}
