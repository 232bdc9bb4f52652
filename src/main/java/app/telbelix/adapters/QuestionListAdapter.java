/*
 * Lists one row per answer. Each row shows the formatted clue and a small cells view of the word
 * on the board. The constructor builds three Paints from theme attributes, and every row shares
 * them. On each bind, a word that controller.progress marks as solved gets struck-through text.
 * controller must be assigned before the first bind.
 */
package app.telbelix.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.views.AlvoliaListCellsView;
import com.solmevel.telbelix.views.AlvoliaView;

import common.FontProvider;

import listeners.IndexedClickListener;

import crossword.QuestionLayoutData;

import telbelix.controller.AlvoliaController;

import storage.LevelState;

import words.WordUtil;

public final class QuestionListAdapter extends RecyclerView.Adapter {
    public final QuestionLayoutData questionModel;
    public AlvoliaController controller = null;
    public Paint selectedBackgroundPaint = null;
    public Paint boardBackgroundPaint = null;
    public Paint gridPaint = null;
    public int textColor = 0;
    /**
     * This is static, so each new adapter replaces it for all instances. Rows skip setting a
     * typeface while it is null.
     */
    public static FontProvider sharedFontCache = null;

    public final IndexedClickListener clickListener;

    public QuestionListAdapter(QuestionLayoutData questions, Context context) {
        // Code 4 plus this adapter is handed to the shared click listener, and each row also
        // carries its holder as the view tag.
        clickListener = new IndexedClickListener(4, this);
        questionModel = questions;

        selectedBackgroundPaint = new Paint();
        selectedBackgroundPaint.setStyle(Paint.Style.FILL);

        boardBackgroundPaint = new Paint();
        boardBackgroundPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStyle(Paint.Style.STROKE);
        // The stroke is two pixels times the display scale, so scale 3 gives 6 px.
        gridPaint.setStrokeWidth(2 * (Dimens.get(context).scale));
        gridPaint.setStrokeCap(Paint.Cap.ROUND);

        final Resources.Theme theme = context.getTheme();
        // One TypedValue is reused for every attribute, so each resolved colour must be read
        // before the next resolveAttribute call overwrites it.
        TypedValue colorValue = new TypedValue();

        // getting drawing colors
        theme.resolveAttribute(R.attr.swBoardBackgroundColor, colorValue, true);
        boardBackgroundPaint.setColor(colorValue.data);
        theme.resolveAttribute(R.attr.swCurrentlySelectedQuestionBackground, colorValue, true);
        selectedBackgroundPaint.setColor(colorValue.data);
        theme.resolveAttribute(R.attr.swQuestionListFontColor, colorValue, true);
        textColor = colorValue.data;

        sharedFontCache = FontProvider.get(context);
    }

    @Override
    public int getItemCount() {
        // The row count follows answers while the text comes from clues[position], so clues needs
        // at least as many entries.
        return questionModel.answers.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final QuestionViewHolder holder = (QuestionViewHolder) viewHolder;

        // controller starts null and must be set before the first bind.
        AlvoliaView board = controller.alvoliaView;
        AlvoliaListCellsView view = holder.cellsView;
        // The cells view gets the row index and the board view, which it needs to draw this word's
        // cells.
        view.itemIndex = position;
        view.alvoliaView = board;

        TextView textView = holder.textView;
        textView.setText(QuestionLayoutData.format(questionModel.clues[position]));
        textView.setTextColor(textColor);

        LevelState ps = controller.progress;
        // The strike flag is set or cleared on every bind because a recycled TextView keeps
        // earlier paint flags. With no progress loaded, nothing is struck.
        if (ps != null && WordUtil.isWordSolved(ps, position))
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.question_entry, parent, false);

        // getting and initializing alvolia icon view
        AlvoliaListCellsView cells = itemView.findViewById(R.id.list_question_cells);
        // All rows share these Paint objects, so a colour change on one affects every row.
        cells.selectedPaint = selectedBackgroundPaint;
        cells.normalPaint = boardBackgroundPaint;
        cells.borderPaint = gridPaint;

        final QuestionViewHolder viewHolder = new QuestionViewHolder(itemView);

        // text config
        viewHolder.textView = itemView.findViewById(R.id.list_question);
        TextView textView = viewHolder.textView;
        if (sharedFontCache != null) textView.setTypeface(sharedFontCache.typeface);

        viewHolder.cellsView = itemView.findViewById(R.id.list_question_cells);
        // Code that holds only the clicked view reaches the holder through this tag.
        itemView.setTag(viewHolder);
        itemView.setOnClickListener(clickListener);

        return viewHolder;
    }
}
