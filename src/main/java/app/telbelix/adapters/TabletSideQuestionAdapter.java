/*
 * Shows the side list of clues for a chosen set of question ids, where row position maps to an id
 * through questionIds. Selection is kept as one id and solved state as a 64-bit mask indexed by
 * id. Each setter notifies only the rows whose state actually changed, and a newly selected row
 * that is not fully visible is scrolled into view. Rows carry their holder as a tag and share an
 * IndexedClickListener built with code 5.
 */
package app.telbelix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.layouts.TabletSideQuestionEntryLayout;

import common.FontProvider;

import listeners.IndexedClickListener;

import crossword.QuestionLayoutData;

import theme.ColorPalette;

public final class TabletSideQuestionAdapter extends RecyclerView.Adapter {
    public final QuestionLayoutData model;
    public final IndexedClickListener clickListener;
    public final RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public final int selectedBackgroundColor;
    public final int normalBackgroundColor;
    public final int selectedTextColor;
    public final int normalTextColor;
    public final int normalTickResource;
    /**
     * Maps each row to its question id. The ids act as bit positions 0 to 63 in solvedMask.
     */
    public final Integer[] questionIds;
    public final FontProvider fontHolder;
    public final ColorPalette colorPalette;
    /**
     * -1 means no question is selected.
     */
    public int selectedQuestionId;
    public long solvedMask;

    public TabletSideQuestionAdapter(final QuestionLayoutData model, final Integer[] questionIds,
            final FontProvider fontHolder, final ColorPalette colors,
            final RecyclerView recyclerView, final int selectedBackgroundColor,
            final int normalBackgroundColor, final int selectedTextColor,
            final int normalTextColor, final int normalTickResource) {
        layoutManager = null;
        selectedQuestionId = -1;
        solvedMask = 0;
        this.clickListener = new IndexedClickListener(5, this);
        this.model = model;
        this.questionIds = questionIds;
        this.fontHolder = fontHolder;
        this.colorPalette = colors;
        this.recyclerView = recyclerView;
        // The RecyclerView must already have a LinearLayoutManager when the adapter is built,
        // because the cast fails for any other kind.
        this.layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
        this.normalTickResource = normalTickResource;
    }

    public void setSelectedQuestion(final int questionId) {
        int old = selectedQuestionId;
        selectedQuestionId = questionId;
        int selIdx = -1;

        // Both the old and the new id are rebound; for example, going from 7 to 12 refreshes the
        // rows holding 7 and 12. The Integer elements are unboxed, so the comparison is by value.
        for (int i = 0; i < questionIds.length; ++i)
            if (questionIds[i] == old || questionIds[i] == questionId) {
                notifyItemChanged(i);
                // If an id appears more than once, the last matching row is the one scrolled to.
                if (questionIds[i] == questionId) selIdx = i;
            }

        final LinearLayoutManager layoutManager = this.layoutManager;
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();

        // Both positions are -1 when no row is fully visible, and then no scroll happens.
        // Otherwise the list scrolls only when the selected row lies outside the fully visible
        // range.
        if (first >= 0 && last >= 0 && selIdx >= 0 && (selIdx < first || selIdx > last))
            recyclerView.smoothScrollToPosition(selIdx);
    }

    public void setSolvedMask(final long mask) {
        long old = solvedMask;
        solvedMask = mask;

        for (int i = 0; i < questionIds.length; ++i) {
            long bit = 1L << questionIds[i];
            // A row refreshes only when its bit differs between the old and new mask. Old 0b0101
            // and new 0b0111 differ only in bit 1, so only the row for id 1 is refreshed.
            if ((old & bit) != (bit & solvedMask)) notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return questionIds.length;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position gets its own view type, so a recycled holder is only ever reused at the
        // same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TabletSideQuestionViewHolder holder = (TabletSideQuestionViewHolder) viewHolder;

        int questionId = questionIds[position];

        String text = QuestionLayoutData.format(model.clues[questionId]);
        boolean selected = questionId == selectedQuestionId;
        boolean solved = (solvedMask & (1L << questionId)) != 0;

        TabletSideQuestionEntryLayout layout = holder.layout;
        // The views are looked up lazily in case creation did not already do it.
        if (layout.questionText == null) layout.findViews();

        layout.questionText.setText(text);
        if (selected) {
            layout.background.setBackgroundColor(selectedBackgroundColor);
            layout.leftLine.setVisibility(View.VISIBLE);
            // A selected row hides the dot, so its solved tick is not shown while it stays
            // selected.
            layout.dotImage.setVisibility(View.GONE);
        } else {
            layout.background.setBackgroundColor(normalBackgroundColor);
            layout.leftLine.setVisibility(View.GONE);
            layout.dotImage.setVisibility(View.VISIBLE);
        }

        if (solved) {
            // A solved row takes the selected text colour and the tick drawable, regardless of
            // selection.
            layout.questionText.setTextColor(selectedTextColor);
            layout.dotImage.setImageResource(R.drawable.side_question_tick);
        } else {
            layout.questionText.setTextColor(normalTextColor);
            layout.dotImage.setImageResource(normalTickResource);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final TabletSideQuestionEntryLayout view =
                (TabletSideQuestionEntryLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tablet_side_question_entry, parent, false);

        if (view.questionText == null) view.findViews();
        if (fontHolder != null) view.questionText.setTypeface(fontHolder.typeface);
        // The line spacing multiplier is 0.95, with nothing extra added.
        view.questionText.setLineSpacing(0, 0.95f);

        view.setOnClickListener(clickListener);
        final TabletSideQuestionViewHolder holder = new TabletSideQuestionViewHolder(view);
        view.setTag(holder);
        return holder;
    }
}
