/*
 * Inflates the stats page and wires its clear button. The page reads the counters from AdsSettings
 * again on every resume. The clear button opens ClearStatsDialog as a child dialog, giving it the
 * same settings object.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmevel.telbelix.R;

import dialogs.ClearStatsDialog;

import settings.AdsSettings;

/**
 * The start screen's "Statistics" tab: the stats the game end page keeps (games, fill percents,
 * solved scanwords), and a button that offers to reset them (ClearStatsDialog).
 */
public class StatsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stats_fragment, container, false);
        root.findViewById(R.id.stats_clear).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showStats();
    }

    public void showStats() {
        View root = getView();
        // getView is null before onCreateView and after the view is destroyed, and then nothing is
        // drawn.
        if (root == null) return;
        AdsSettings stats = AdsSettings.get(requireContext());
        TextView text = root.findViewById(R.id.stats_text);
        // With no counted games the average would divide by zero, so only completedGames is shown.
        if (stats.statGames == 0) {
            text.setText(getString(R.string.stats_empty, stats.completedGames));
        } else {
            // The average fill is totalFillPercent over statGames: 240 over 3 games gives 80.
            text.setText(getString(R.string.stats_text, stats.completedGames, stats.statGames,
                    stats.totalFillPercent / stats.statGames, stats.maxFillPercent, stats.minFillPercent));
        }
    }

    /**
     * Any click on this page reaches here, but only the clear button is given this listener.
     */
    @Override
    public void onClick(View view) {
        ClearStatsDialog dialog = new ClearStatsDialog();
        dialog.statsStore = AdsSettings.get(requireContext());
        // Shown as a child, so the dialog's buttons can refresh this page.
        dialog.show(getChildFragmentManager(), "ClearStats");
    }
}
