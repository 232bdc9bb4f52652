/*
 * Drives the landscape tablet layout of the game screen, where two RecyclerView clue lists sit
 * beside the board. Each test opens a level through openLevel and keeps the activity controller,
 * the page and its game controller in fields, reading them again whenever the activity is
 * recreated. The tests check that across words go to the left list and down words to the right
 * one. They check that a tap on a list or on the board selects the same word in both places.
 * Playing a level out from the lists must reach the tablet end page with the right fill percent,
 * and rotation must swap layouts without losing the game.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.telbelix.adapters.TabletSideQuestionAdapter;
import crossword.WordRange;
import sidelist.SideListController;
import telbelix.controller.AlvoliaController;
import util.AppUtils;
import words.WordUtil;

import com.solmevel.telbelix.layouts.TabletSideQuestionEntryLayout;
import com.solmevel.telbelix.tablet.AlvoliaPageTablet;
import com.solmevel.telbelix.tablet.GameEndPageTablet;

/** The game screen on a tablet: the landscape layout with the across and down lists beside the board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AlvoliaPageTabletTest extends TestApp {
    ActivityController<AlvoliaPageTablet> controller;
    AlvoliaPage page;
    AlvoliaController game;

    @Before
    public void setUp() {
        AlvoliaPageTest.prefs(true, 1);
    }

    /**
     * Keeps controller, page and game in step. page.game is read only here, so it must be read
     * again after any recreate.
     */
    void open(int level) {
        controller = openLevel(level);
        page = controller.get();
        game = page.game;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
     * position must be one the list has bound; otherwise reading itemView throws a
     * NullPointerException.
     */
    static TabletSideQuestionEntryLayout row(TabletSideQuestionAdapter list, int position) {
        return (TabletSideQuestionEntryLayout) list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void levelTileOpensTheTabletGameWithTheAcrossAndDownLists() {
        open(0);
        assertTrue(AppUtils.isTablet(startScreen.get()));
        assertTrue(page instanceof AlvoliaPageTablet);
        assertEquals(R.layout.alvolia_activity_landscape, page.layoutId);
        AlvoliaPageTest.assertInputBelowTheClueBar(page);
        SideListController lists = page.sideListController;
        // Across words lie on one row (startRow equals endRow) and down words span rows, so these
        // two loops prove the split between the lists.
        for (int q : lists.leftAdapter.questionIds) assertEquals(game.puzzle.ranges[q].startRow, game.puzzle.ranges[q].endRow);
        for (int q : lists.rightAdapter.questionIds) assertTrue(game.puzzle.ranges[q].startRow < game.puzzle.ranges[q].endRow);
        assertEquals(game.puzzle.answers.length, lists.leftAdapter.getItemCount() + lists.rightAdapter.getItemCount());
        for (int i = 0; i < lists.leftAdapter.getItemCount(); i++) {
            // Only the selected word's row shows its left line. Every other across row hides it
            // with GONE rather than INVISIBLE.
            boolean selected = lists.leftAdapter.questionIds[i] == game.selectedQuestion;
            assertEquals(selected ? View.VISIBLE : View.GONE, row(lists.leftAdapter, i).leftLine.getVisibility());
        }
    }

    @Test
    public void aTapOnAListSelectsTheWordAndTheListsFollowTheBoard() {
        open(0);
        SideListController lists = page.sideListController;
        row(lists.rightAdapter, 1).performClick();
        int down = lists.rightAdapter.questionIds[1];
        assertEquals(down, game.selectedQuestion);
        assertEquals(down, lists.rightAdapter.selectedQuestionId);
        // Selecting a down word clears the across list to -1, so at most one list marks a row.
        assertEquals(-1, lists.leftAdapter.selectedQuestionId);
        // The row's left line is read only after pending main-looper work has run.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(lists.rightAdapter, 1).leftLine.getVisibility());

        WordRange across = game.puzzle.ranges[lists.leftAdapter.questionIds[2]];
        // Taps the second cell of the third across word. The board tap must select that word and
        // move the list selection to the across list.
        AlvoliaPageTest.tapCell(page, across.startRow, across.startCol + 1);
        assertEquals((int) lists.leftAdapter.questionIds[2], lists.leftAdapter.selectedQuestionId);
        assertEquals(-1, lists.rightAdapter.selectedQuestionId);
    }

    @Test
    public void levelIsPlayedFromTheListsToTheTabletEndPageWithSolvedWordsTicked() {
        open(2);
        SideListController lists = page.sideListController;
        // Show-answer from the help window fills the selected word, and shown counts those letters
        // as cells the player did not type.
        page.AskForHelp(null);
        page.OnRequestShowAnswer(null);
        int shown = game.puzzle.answers[game.selectedQuestion].length(), cells = 0;
        // Three seconds let the game move off the revealed word before the lists are walked.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        for (TabletSideQuestionAdapter list : new TabletSideQuestionAdapter[] {lists.leftAdapter, lists.rightAdapter}) {
            // Stops as soon as the page finishes, which happens when the last word is solved. The
            // tick check is skipped for that word because the end page has already been started.
            for (int i = 0; i < list.getItemCount() && !page.isFinishing(); i++) {
                if (WordUtil.isWordSolved(game.progress, list.questionIds[i])) continue;
                row(list, i).performClick();
                AlvoliaPageTest.solve(page);
                if (page.isFinishing()) break;
                assertEquals(R.drawable.side_question_tick, shadowOf(row(list, i).dotImage.getDrawable()).getCreatedFromResId());
            }
        }
        // Counts the board cells that hold a letter, which once the level is done is every cell of
        // every word.
        for (String[] line : game.alvoliaView.letters) for (String letter : line) if (letter != null) cells++;
        Intent end = shadowOf(page).getNextStartedActivity();
        assertEquals(GameEndPageTablet.class.getName(), end.getComponent().getClassName());
        // The fill percent is the share of cells typed rather than revealed. For example, with 40
        // cells and a 5-letter revealed word, 100 * (40 - 5) / 40 = 87.5.
        assertEquals(100f * (cells - shown) / cells, end.getFloatExtra("solmevel.fill_percent", 0f), 0.01f);
    }

    @Test
    public void rotationRecreatesTheScreenInTheLayoutThatFitsAndKeepsTheGame() {
        open(0);
        int solved = game.selectedQuestion;
        AlvoliaPageTest.solve(page);
        // A word to select before rotating, which must survive both layout changes.
        int selected = game.puzzle.order[3];
        game.selectQuestion(selected);

        // Portrait qualifiers make the page recreate in the phone layout, which has no side lists.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        // configurationChange recreates the activity, so page and game are taken from the
        // controller again.
        page = controller.get();
        TestApp.await(page);
        game = page.game;
        assertEquals(R.layout.alvolia_activity, page.layoutId);
        assertNull(page.sideListController);
        assertEquals(selected, game.selectedQuestion);
        assertTrue(WordUtil.isWordSolved(game.progress, solved));

        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        page = controller.get();
        TestApp.await(page);
        assertEquals(R.layout.alvolia_activity_landscape, page.layoutId);
        assertEquals(selected, page.game.selectedQuestion);
        // The list that lacks the selection holds -1, so the larger of the two values is the
        // selected word, whichever list it sits in.
        assertEquals(selected, Math.max(page.sideListController.leftAdapter.selectedQuestionId, page.sideListController.rightAdapter.selectedQuestionId));
    }
}
