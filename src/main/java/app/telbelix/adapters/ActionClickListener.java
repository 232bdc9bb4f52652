/*
 * Handles clicks on start-list tiles. For type 0 the target is the StartLevelAdapter, and the tile
 * position comes from the ViewHolder stored as the clicked view's tag. An unlocked level either
 * shows the solved dialog or is opened on the StartPage. Any other type value makes onClick do
 * nothing.
 */
package app.telbelix.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.StartPage;

import model.Thresholds;

import storage.LevelState;

import dialogs.AlvoliaSolvedDialog;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ActionClickListener(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: {
                // StartLevelAdapter.onCreateViewHolder sets each tile's tag to its holder, so the
                // cast holds for views wired up there.
                final int clickedIndex = ((RecyclerView.ViewHolder) v.getTag()).getAbsoluteAdapterPosition();
                final StartLevelAdapter adapter = (StartLevelAdapter) target;
                // Tiles at or past unlockedCount are locked, and a click on them is ignored.
                if (clickedIndex < adapter.unlockedCount) {
                    if (adapter.startPage != null) {
                        StartPage startPage = ((StartPage) adapter.startPage);

                        boolean solved = false;
                        if (adapter.drawData.levelData != null) {
                            // An empty slot in the levels array counts as zero progress, so a
                            // level never played is never treated as solved.
                            byte count = ((LevelState[]) adapter.drawData.levelData.levels)[clickedIndex] == null
                                    ? 0
                                    : ((LevelState[]) adapter.drawData.levelData.levels)[clickedIndex].progressCount;
                            // Progress must exceed the number of thresholds; with 3 threshold
                            // entries, progressCount has to be at least 4.
                            solved =
                                    count
                                            > Thresholds.levels.length;
                        }

                        // A solved level opens the solved dialog instead of the alvolia.
                        if (solved) {
                            AlvoliaSolvedDialog solvedDialog = new AlvoliaSolvedDialog();
                            // The dialog gets the clicked index so it knows which level it refers
                            // to.
                            solvedDialog.choice = clickedIndex;
                            solvedDialog.show(startPage.getSupportFragmentManager(), "AlvoliaSolved");
                        } else startPage.openLevel(clickedIndex);
                    }
                }

                break;
            }
        }
    }
}
