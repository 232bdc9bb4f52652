/*
 * Holds one side-list row and keeps its TabletSideQuestionEntryLayout in layout, so binding uses
 * that layout's views directly.
 */
package app.telbelix.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.layouts.TabletSideQuestionEntryLayout;

public final class TabletSideQuestionViewHolder extends RecyclerView.ViewHolder {
    public final TabletSideQuestionEntryLayout layout;
    public TabletSideQuestionViewHolder(final TabletSideQuestionEntryLayout view) {
        super(view);
        layout = view;
    }
}
