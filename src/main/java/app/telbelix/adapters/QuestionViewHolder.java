/*
 * Holds the two views of one question-list row. The constructor sets neither field, so whoever
 * binds the row must assign cellsView and textView before using them.
 */
package app.telbelix.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.views.AlvoliaListCellsView;

/** A row of the question list: the answer's cells and the clue. */
public final class QuestionViewHolder extends RecyclerView.ViewHolder {
    public AlvoliaListCellsView cellsView;
    public TextView textView;

    public QuestionViewHolder(View itemView) {
        super(itemView);
    }
}
