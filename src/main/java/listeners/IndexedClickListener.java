/*
 * The row's tag is its view holder, and that gives the current adapter position of the clicked
 * row. Kind 4 closes the phone question list and selects the question at that position. Any other
 * kind maps the position through the side adapter's questionIds and selects that question on the
 * page's game.
 */
package listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.telbelix.adapters.QuestionListAdapter;
import app.telbelix.adapters.TabletSideQuestionAdapter;

import com.solmevel.telbelix.AlvoliaPage;

import telbelix.controller.AlvoliaController;

/**
 * Row clicks of the question lists, merged by R8 under one name; the row's tag is its view
 * holder. Kind 4 (QuestionListAdapter): select the row's question and close the list. Kind 5
 * (TabletSideQuestionAdapter): select the row's question on the page's board.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object adapter;

    public IndexedClickListener(int kind, Object adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = ((RecyclerView.ViewHolder) view.getTag()).getBindingAdapterPosition();
        // The position is NO_POSITION while an adapter update is pending or after the row has left
        // the adapter, and then the click is dropped.
        if (position == RecyclerView.NO_POSITION) return;
        if (kind == 4) {
            QuestionListAdapter list = (QuestionListAdapter) adapter;
            // The list closes first, and the position is then used as the question index as it
            // stands.
            list.controller.closeQuestionList();
            list.controller.selectQuestion(position);
        } else {
            // Every kind other than 4 takes this branch.
            TabletSideQuestionAdapter side = (TabletSideQuestionAdapter) adapter;
            // The row's context must be the AlvoliaPage, and game may still be null before the
            // level has loaded.
            AlvoliaController game = ((AlvoliaPage) view.getContext()).game;
            // Like a tap on the board, ignored while the help window is open.
            if (game != null && !game.helpActive) game.selectQuestion(side.questionIds[position]);
        }
    }
}
