/*
 * Splits the puzzle's questions into two lists, builds a styled RecyclerView adapter for each, and
 * hangs a Panel on each list's view tree. Solved marks are refreshed lazily: touch records a stamp
 * and invalidates the list, and on the next pre-draw the Panel copies the controller's solved bits
 * into the adapter only if the stamp changed. controller starts null and must be set before any
 * marks can appear.
 */
package sidelist;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telbelix.adapters.Dimens;
import app.telbelix.adapters.TabletSideQuestionAdapter;

import com.solmevel.telbelix.AlvoliaPage;
import com.solmevel.telbelix.R;
import com.solmevel.telbelix.layouts.TabletSideQuestionLayout;

import common.FontProvider;

import crossword.QuestionLayoutData;

import telbelix.controller.AlvoliaController;

import theme.ColorPalette;

import java.util.ArrayList;

/**
 * The two question lists of the landscape game screen: horizontal words on the left, vertical
 * ones on the right, in the puzzle's display order.
 */
public final class SideListController {
    /**
     * Left null by the constructor. Until it is set, pre-draw skips the refresh but keeps the
     * pending stamp, so the first draw after it is set catches up.
     */
    public AlvoliaController controller = null;
    public final QuestionLayoutData data;
    public final TabletSideQuestionAdapter leftAdapter, rightAdapter;
    public final Panel leftPanel, rightPanel;

    /**
     * One list. touch(time) marks its solved ticks as out of date; they are read from the
     * controller's progress before the list is drawn next.
     */
    public final class Panel implements ViewTreeObserver.OnPreDrawListener {
        public final TabletSideQuestionAdapter adapter;
        public long lastTouch = 0L;
        /**
         * -1 differs from the initial lastTouch of 0, so the first pre-draw with a controller
         * loads the marks even without a touch.
         */
        public long shownTouch = -1L;

        Panel(TabletSideQuestionAdapter adapter) {
            this.adapter = adapter;
            adapter.recyclerView.getViewTreeObserver().addOnPreDrawListener(this);
        }

        public void touch(long timestamp) {
            lastTouch = timestamp;
            // Invalidating forces a draw, and so a pre-draw, even when nothing else changed.
            adapter.recyclerView.invalidate();
        }

        @Override
        public boolean onPreDraw() {
            if (lastTouch != shownTouch && controller != null) {
                shownTouch = lastTouch;
                // Both panels read the same solved bits from the controller.
                adapter.setSolvedMask(controller.progress.solvedBits());
            }
            // Returning true lets the current draw go ahead.
            return true;
        }
    }

    public SideListController(AlvoliaPage page, TabletSideQuestionLayout left, TabletSideQuestionLayout right, QuestionLayoutData data) {
        this.data = data;
        ArrayList<Integer> across = new ArrayList<>(), down = new ArrayList<>();
        for (Integer q : data.order) {
            (data.ranges[q].startRow == data.ranges[q].endRow ? across : down).add(q);
        }
        // One palette, read from the page theme, is shared by both lists.
        ColorPalette colors = new ColorPalette(page.getTheme());
        leftAdapter = makeList(page, left, R.string.side_list_across, across.toArray(new Integer[0]), colors);
        rightAdapter = makeList(page, right, R.string.side_list_down, down.toArray(new Integer[0]), colors);
        leftPanel = new Panel(leftAdapter);
        rightPanel = new Panel(rightAdapter);
    }

    private TabletSideQuestionAdapter makeList(AlvoliaPage page, TabletSideQuestionLayout layout, int title, Integer[] ids, ColorPalette colors) {
        FontProvider fonts = FontProvider.get(page);
        // The layout's child views are looked up before it is styled and before its recyclerView
        // is read.
        layout.findChildViews();
        layout.applyStyle(fonts, Dimens.get(page).scale, title);
        RecyclerView list = layout.recyclerView;
        // Vertical, top to bottom, in the order the questions were split above.
        list.setLayoutManager(new LinearLayoutManager(page, RecyclerView.VERTICAL, false));
        TabletSideQuestionAdapter adapter = new TabletSideQuestionAdapter(data, ids, fonts, colors, list,
                colors.selectedBackground, colors.normalBackground, colors.answeredText, colors.unansweredText,
                R.drawable.side_question_dot);
        list.setAdapter(adapter);
        return adapter;
    }
}
