/*
 * Connects one grid word puzzle to its grid view, letter keyboard, selected-question strip and the
 * optional question list and side lists. The constructor builds a cell-to-word index, restores
 * solved words and revealed letters from the saved LevelState, and seeds the ScanwordState history
 * with how many letters each word still lacks. setSelectedQuestion then drives a selection: it
 * works out which letters are already on the grid, scrolls the zoomed grid to the word, and loads
 * the keyboard. checkAnswer compares the typed letters with the answer and, on a match, updates
 * stats, writes the word into the grid and schedules a follow-up task. Navigation methods walk
 * puzzle.order cyclically, and all of them share the progress bits and the view's letters array.
 */
package telbelix.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import androidx.emoji2.text.NextQuestionTask;
import androidx.lifecycle.GameRunnable;
import androidx.recyclerview.widget.RecyclerView;

import app.telbelix.adapters.KeyBuffer;
import app.telbelix.adapters.QuestionListAdapter;
import adapters.ScanwordState;
import app.telbelix.adapters.TabletSideQuestionAdapter;
import analytics.GameStats;
import analytics.StatsReporter;
import binding.ViewBinder;
import crossword.QuestionLayoutData;
import crossword.WordRange;
import app.extensions.MultiRoleHolder;
import alvolia.keyboard.KeyboardCallback;
import insets.InsetsHelper;
import settings.AdsSettings;
import model.SingleColumnBinder;
import sidelist.SideListController;
import storage.LevelState;
import tasks.Callback;
import util.AppUtils;
import words.WordUtil;
import app.zoom.ZoomEngine;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.AlvoliaPage;
import com.solmevel.telbelix.layouts.HelpWindowLayout;
import com.solmevel.telbelix.layouts.SelectedQuestionLayout;
import com.solmevel.telbelix.views.AlvoliaView;
import com.solmevel.telbelix.views.SingleLineQuestionView;

import java.util.Arrays;

public final class AlvoliaController {
    public final QuestionLayoutData puzzle;
    public final AlvoliaView alvoliaView;
    public final KeyboardCallback keyboard;
    public final SelectedQuestionLayout questionLayout;
    public final RecyclerView questionList;
    public final ImageButton questionListButton;
    public final MultiRoleHolder helpWindow;
    public final InsetsHelper insetsHelper;
    public final SideListController sideListController;
    public final Handler handler;
    public final AlvoliaPage page;
    public final ScanwordState history;
    /**
     * Saved state holding the solved-word bits and revealed cells; the constructor and the
     * navigation methods read it without a null check.
     */
    public LevelState progress = null;
    public final GameStats stats;
    public final ViewBinder listener;
    // For every cell: indices of the (up to two) words passing through it, -1 if none
    public final int[][][] cellWords = new int[10][10][2];
    /**
     * Stays -1 until the first selection.
     */
    public int selectedQuestion = -1;
    /**
     * Bit k is set when the k-th letter of the selected word is already on the grid;
     * setSelectedQuestion rebuilds it, and checkAnswer passes it on as fillQuestion's startMask.
     */
    public int filledMask = 0;
    /**
     * 1 for a word on a single row, 2 otherwise, as set in setSelectedQuestion.
     */
    public int direction = 1;
    public int lastSelected = -1;
    public final GameRunnable nextRunnable;
    /**
     * These three start at a placeholder value; the constructor replaces each with the resource id
     * resolved from the theme.
     */
    public int openedResource = -13331;
    public int blueResource = -13331;
    public int closedResource = -13331;
    public boolean questionListVisible = false;
    public boolean helpActive = false;
    /**
     * checkAnswer sets this to 1 after a correct answer and to 2 after a wrong one.
     */
    public int mode = 0;
    /**
     * One bit per question; setSelectedQuestion passes the selected word's bit to the keyboard as
     * questionWasShown.
     */
    public int revealedMask = 0;
    /**
     * Bumped on every selection change, and copied into each pending task when the task is
     * created.
     */
    public int moveCounter = 0;
    /**
     * Order matters: the view, keyboard and side list get their controller reference before the
     * restore loops run, because fillQuestion and the letter restore write straight into
     * alvoliaView.letters.
     */
    public AlvoliaController(AlvoliaPage page, QuestionLayoutData puzzle, LevelState progress, GameStats stats, AlvoliaView alvoliaView, KeyboardCallback keyboard, SelectedQuestionLayout questionLayout, RecyclerView questionList, ImageButton questionListButton, MultiRoleHolder helpWindow, InsetsHelper insetsHelper, SideListController sideListController, int layoutType, Handler handler, Resources.Theme theme) {
        String[] answers = puzzle.answers;
        this.nextRunnable = new GameRunnable(6, this);
        this.history = new ScanwordState();
        ++this.moveCounter;
        this.page = page;
        this.stats = stats;
        this.puzzle = puzzle;
        this.alvoliaView = alvoliaView;
        this.keyboard = keyboard;
        this.questionLayout = questionLayout;
        this.questionList = questionList;
        this.questionListButton = questionListButton;
        this.helpWindow = helpWindow;
        this.insetsHelper = insetsHelper;
        this.sideListController = sideListController;
        this.progress = progress;
        this.handler = handler;
        // A layoutType of 2 picks MultiRoleHolder as the listener; every other value picks
        // SingleColumnBinder.
        this.listener = layoutType == 2 ? new MultiRoleHolder(27, this) : new SingleColumnBinder(26, this);
        // One TypedValue is reused for all three lookups, so each resourceId has to be read right
        // after its own resolveAttribute call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.swQuestionListClosedResource, typedValue, true);
        this.closedResource = typedValue.resourceId;
        theme.resolveAttribute(R.attr.swQuestionListOpenedResource, typedValue, true);
        this.openedResource = typedValue.resourceId;
        theme.resolveAttribute(R.attr.dwQuestionListBlue, typedValue, true);
        this.blueResource = typedValue.resourceId;
        alvoliaView.controller = this;
        alvoliaView.puzzleData = puzzle;
        alvoliaView.updateLayout();
        keyboard.setController(this);
        // sideListController and questionList may be null; every later use checks for that first.
        // progress must not be null, because the restore loop reads it unconditionally.
        if (sideListController != null) {
            sideListController.controller = this;
        }
        questionLayout.questionData = puzzle;
        SingleLineQuestionView questionView = questionLayout.questionView;
        if (questionView != null) {
            questionView.questionData = puzzle;
            // Gives the question view one StaticLayout slot per answer.
            questionView.layouts = new StaticLayout[answers.length];
        }
        int totalAnswers2 = puzzle.rows;
        int layoutColumns = puzzle.columns;
        // Only the puzzle's rows × columns area of the fixed 10x10 array is cleared to -1, so the
        // puzzle must fit in 10 rows and 10 columns.
        for (int row = 0; row < totalAnswers2; ++row) {
            for (int col = 0; col < layoutColumns; ++col) {
                this.cellWords[row][col][1] = -1;
                this.cellWords[row][col][0] = -1;
            }
        }
        totalAnswers2 = answers.length;
        for (int answerIndex = 0; answerIndex < totalAnswers2; ++answerIndex) {
            WordRange wordRange = puzzle.ranges[answerIndex];
            // The clue cell keeps a single owner in slot 0; if two answers share a clue cell, the
            // later answer index wins.
            this.cellWords[wordRange.clueRow][wordRange.clueCol][0] = answerIndex;
            for (int r = wordRange.startRow; r <= wordRange.endRow; ++r) {
                for (int c = wordRange.startCol; c <= wordRange.endCol; ++c) {
                    // The first word through a cell takes slot 0 and any later word takes slot 1.
                    // For example, if horizontal answer 2 and vertical answer 5 cross at a cell,
                    // it ends up as [2, 5]. A third word would overwrite slot 1.
                    if (this.cellWords[r][c][0] == -1) {
                        this.cellWords[r][c][0] = answerIndex;
                        continue;
                    }
                    this.cellWords[r][c][1] = answerIndex;
                }
            }
        }
        // Restore solved words and letters revealed earlier
        AlvoliaView view = this.alvoliaView;
        LevelState savedProgress = this.progress;
        QuestionLayoutData puzzleData = this.puzzle;
        int questionCount = puzzleData.answers.length;
        // Per question, a solved word is written in full without marking any cells; letters
        // revealed earlier are then restored cell by cell.
        for (int i = 0; i < questionCount; ++i) {
            if ((savedProgress.solvedBits() & 1L << i) != 0L) {
                this.fillQuestion(i, 0, false);
            }
            boolean[][] imageMask = view.imageMask;
            String[][] letters = view.letters;
            WordRange wordRange = puzzleData.ranges[i];
            String[] questionAnswers = puzzleData.answers;
            int length = wordRange.length();
            int row = wordRange.startRow;
            int col = wordRange.startCol;
            // A word whose start and end rows match is horizontal. Its cells are indexed row-major
            // as columns * row + col, so with 8 columns, a word starting at (2,3) has letter 1 at
            // index 8*2+3+1 = 20.
            if (row == wordRange.endRow) {
                for (int chosen = 0; chosen < length; ++chosen) {
                    // The imageMask check skips cells already flagged, so a letter restored
                    // through a crossing word is not written again.
                    if (WordUtil.isRevealed(savedProgress, puzzleData.columns * row + col + chosen) && !imageMask[row][col + chosen]) {
                        imageMask[row][col + chosen] = true;
                        letters[row][col + chosen] = WordUtil.letterAt(chosen, questionAnswers[i]);
                    }
                }
            } else {
                for (int chosen = 0; chosen < length; ++chosen) {
                    if (WordUtil.isRevealed(savedProgress, puzzleData.columns * (row + chosen) + col) && !imageMask[row + chosen][col]) {
                        imageMask[row + chosen][col] = true;
                        letters[row + chosen][col] = WordUtil.letterAt(chosen, questionAnswers[i]);
                    }
                }
            }
        }
        view.invalidate();
        // The history is reset from scratch here, so its per-word counters reflect only what is on
        // the grid right now.
        ScanwordState history = this.history;
        LevelState historyProgress = this.progress;
        Callback enterCallback = new Callback(29, this);
        int[][][] cellWords = this.cellWords;
        String[][] cellLetters = alvoliaView.letters;
        int[] remaining = history.remaining;
        history.visitedMask = 0;
        history.previousIndex = -1;
        history.lastIndex = -1;
        history.count = answers.length;
        history.puzzle = puzzle;
        history.progress = historyProgress;
        history.callback = enterCallback;
        history.cellWords = cellWords;
        // Each word starts with its full answer length still missing.
        for (int i = 0; i < history.count; ++i) {
            remaining[i] = answers[i].length();
        }
        // Count down the letters still missing per word; words with none left are marked solved
        int gridRows = cellWords.length;
        int gridColumns = cellWords[0].length;
        // Scans the full 10x10 array, so alvoliaView.letters must be at least 10x10. A filled
        // crossing cell counts once for each of its two words; a 4-letter word with all 4 cells
        // filled reaches 0 and gets its solved bit.
        for (int r = 0; r < gridRows; ++r) {
            for (int c = 0; c < gridColumns; ++c) {
                if (cellLetters[r][c] != null) {
                    int[] owners = cellWords[r][c];
                    int first = owners[0];
                    int second = owners[1];
                    if (first >= 0 && --remaining[first] <= 0) {
                        history.progress.bits |= 1L << first;
                    }
                    if (second >= 0 && --remaining[second] <= 0) {
                        history.progress.bits |= 1L << second;
                    }
                }
            }
        }
        // Records which words were solved after the counting pass. When more than two are solved
        // already, the entry callback is dropped.
        if (Long.bitCount(history.initialSolvedMask = historyProgress.solvedBits()) > 2) {
            history.callback = null;
        }
        // This leaves the same layout that closeQuestionList produces: the grid, keyboard and
        // question strip shown, and the list hidden with its closed icon.
        this.questionListVisible = false;
        if (this.questionListButton != null) {
            this.questionListButton.setImageResource(this.closedResource);
            this.questionListButton.setBackgroundColor(Color.TRANSPARENT);
        }
        this.alvoliaView.setVisibility(View.VISIBLE);
        this.keyboard.setKeyboardVisibility(View.VISIBLE);
        this.questionLayout.setVisibility(View.VISIBLE);
        if (this.questionList != null) {
            this.questionList.setVisibility(View.INVISIBLE);
        }
        Context context = this.alvoliaView.getContext();
        if (this.questionList != null) {
            // The list adapter is only created when a question list exists.
            QuestionListAdapter listAdapter = new QuestionListAdapter(this.puzzle, context);
            listAdapter.controller = this;
            this.questionList.setAdapter(listAdapter);
        }
    }
    /**
     * force re-runs the whole setup even when the question is already selected; without it,
     * picking the current question does nothing.
     */
    public final void setSelectedQuestion(int question, boolean force) {
        if (force || this.selectedQuestion != question) {
            int previousQuestion = this.selectedQuestion;
            ScanwordState history = this.history;
            // Shifts the selection history: previousIndex takes the old lastIndex, lastIndex takes
            // the question being left, and that question's bit goes into visitedMask, which
            // findNextQuestion reads.
            history.previousIndex = history.lastIndex;
            history.lastIndex = previousQuestion;
            history.visitedMask |= 1 << previousQuestion;
            ++this.moveCounter;
            this.selectedQuestion = question;
            QuestionLayoutData puzzleData = this.puzzle;
            WordRange[] wordRanges = puzzleData.ranges;
            // Builds the filled mask relative to the word start. For a horizontal word at columns
            // 3..6 with letters present at columns 3 and 5, bits = 1<<0 | 1<<2 = 5.
            int bits = 0;
            WordRange wordRange = wordRanges[question];
            AlvoliaView alvoliaView = this.alvoliaView;
            String[][] currentLetters = alvoliaView.letters;
            int row = wordRange.startRow;
            if (row == wordRange.endRow) {
                int x = wordRange.startCol;
                while (x <= wordRange.endCol) {
                    if (currentLetters[wordRange.startRow][x] != null) {
                        bits |= 1 << x - wordRange.startCol;
                    }
                    ++x;
                }
            } else {
                while (row <= wordRange.endRow) {
                    if (currentLetters[row][wordRange.startCol] != null) {
                        bits |= 1 << row - wordRange.startRow;
                    }
                    ++row;
                }
            }
            this.filledMask = bits;
            this.direction = wordRanges[question].startRow == wordRanges[question].endRow ? 1 : 2;
            alvoliaView.selectedClueIndex = question;
            alvoliaView.invalidate();
            // The box to keep in view spans both the clue cell and the word cells.
            int minY = Math.min(wordRanges[this.selectedQuestion].clueRow, wordRanges[this.selectedQuestion].startRow);
            int minX = Math.min(wordRanges[this.selectedQuestion].clueCol, wordRanges[this.selectedQuestion].startCol);
            int maxY = Math.max(wordRanges[this.selectedQuestion].clueRow, wordRanges[this.selectedQuestion].endRow);
            int maxX = Math.max(wordRanges[this.selectedQuestion].clueCol, wordRanges[this.selectedQuestion].endCol);
            boolean horizontal = this.direction == 1;
            ZoomEngine zoomEngine = alvoliaView.zoomEngine;
            // The current top-left of the visible area in unscaled grid units is the negated
            // transform offset divided by the scale.
            float currentY = -zoomEngine.bounds.top / zoomEngine.getScale();
            float currentX = -zoomEngine.bounds.left / zoomEngine.getScale();
            // Scroll the grid so that the selected word and its clue cell are visible
            if (!Double.isNaN(currentY) && !Double.isNaN(currentX)) {
                // The visible size is likewise converted into unscaled grid units, so every
                // comparison below uses the same space.
                float screenWidth = (float)alvoliaView.getMeasuredWidth() / alvoliaView.zoomEngine.getScale();
                float screenHeight = (float)alvoliaView.getMeasuredHeight() / alvoliaView.zoomEngine.getScale();
                float paddingLeft = alvoliaView.cellPadding;
                float cellHeight = alvoliaView.cellHeight;
                // A cell's edge is index * cellSize + padding. max is incremented first so the end
                // is the far edge of the last cell: with cellWidth 40 and padding 5, minX 2 gives
                // 85 and maxX 4 gives 5*40+5 = 205.
                float wordStartY = (float)minY * cellHeight + paddingLeft;
                float cellWidth = alvoliaView.cellWidth;
                float wordStartX = (float)minX * cellWidth + paddingLeft;
                ++maxY;
                ++maxX;
                float wordEndY = (float)maxY * cellHeight + paddingLeft;
                float wordEndX = (float)maxX * cellWidth + paddingLeft;
                // Scrolling happens only when some part of the box lies outside the visible area.
                if (!(currentY <= wordStartY && currentX <= wordStartX && wordEndY <= currentY + screenHeight && wordEndX <= currentX + screenWidth)) {
                    float displacementX = 0.0f;
                    float displacementY = 0.0f;
                    // For a horizontal word, a hidden start is aligned directly, with a 0.1-cell
                    // margin unless the box touches the grid's first column. A hidden end shifts
                    // by the overflow plus a margin, but never further than the distance to the
                    // start, so the beginning of the word stays on screen. On the vertical axis
                    // the top check runs last, so when both edges overflow, the top wins.
                    if (horizontal) {
                        if (wordStartX < currentX || wordEndX > currentX + screenWidth) {
                            if (wordStartX < currentX) {
                                displacementX = wordStartX - currentX;
                                if (minX > 0) {
                                    displacementX -= cellWidth * 0.1f;
                                }
                            } else if (wordEndX > currentX + screenWidth) {
                                float overflowRight = wordEndX - currentX - screenWidth;
                                float withMargin = maxX < alvoliaView.columnCount ? overflowRight + cellWidth * 0.1f : overflowRight;
                                float leftSafetyMargin = wordStartX - currentX;
                                displacementX = Math.min(withMargin, minX > 0 ? leftSafetyMargin - cellWidth * 0.1f : leftSafetyMargin);
                            }
                        }
                        if (wordEndY > currentY + screenHeight) {
                            displacementY = wordEndY - currentY - screenHeight;
                            if (maxY < alvoliaView.rowCount) {
                                displacementY += alvoliaView.cellHeight * 0.1f;
                            }
                        }
                        if (wordStartY < currentY) {
                            displacementY = wordStartY - currentY;
                            if (minY > 0) {
                                displacementY -= alvoliaView.cellHeight * 0.1f;
                            }
                        }
                    } else {
                        // Mirrors the horizontal case with the axes swapped: the vertical extent
                        // gets the careful treatment, and on the horizontal axis the start check
                        // runs last and wins.
                        if (wordStartY < currentY || wordEndY > currentY + screenHeight) {
                            if (wordStartY < currentY) {
                                displacementY = wordStartY - currentY;
                                if (minY > 0) {
                                    displacementY -= cellHeight * 0.1f;
                                }
                            } else if (wordEndY > currentY + screenHeight) {
                                float overflowBottom = wordEndY - currentY - screenHeight;
                                float withMargin = maxY < alvoliaView.rowCount ? overflowBottom + cellHeight * 0.1f : overflowBottom;
                                float topSafetyMargin = wordStartY - currentY;
                                displacementY = Math.min(withMargin, minY > 0 ? topSafetyMargin - cellHeight * 0.1f : topSafetyMargin);
                            }
                        }
                        if (wordEndX > currentX + screenWidth) {
                            displacementX = wordEndX - currentX - screenWidth;
                            if (maxX < alvoliaView.columnCount) {
                                displacementX = alvoliaView.cellWidth * 0.1f + displacementX;
                            }
                        }
                        if (wordStartX < currentX) {
                            displacementX = wordStartX - currentX;
                            if (minX > 0) {
                                displacementX -= alvoliaView.cellWidth * 0.1f;
                            }
                        }
                    }
                    if (displacementY != 0.0f || displacementX != 0.0f) {
                        ZoomEngine engine = alvoliaView.zoomEngine;
                        RectF bounds = engine.bounds;
                        // The new offset is the old offset in grid units minus the displacement.
                        // Before the engine is initialized no transform is applied, but the view
                        // is still redrawn.
                        if (engine.initialized) {
                            engine.applyTransform(engine.getZoom(), -displacementX + bounds.left / engine.getScale(), -displacementY + bounds.top / engine.getScale(), false, false, null, null);
                        }
                        alvoliaView.invalidate();
                    }
                }
            }
            // Prepares the keyboard for the new word: reset, cancel any input, load this word's
            // letter pool, then size the key buffer to the answer length with every slot empty.
            String answer = this.puzzle.answers[question];
            KeyboardCallback keyboardCallback = this.keyboard;
            keyboardCallback.resetState();
            keyboardCallback.onCancel();
            int answerLength = answer.length();
            String[] pool = this.puzzle.letterPools[question];
            boolean [] poolMask = this.puzzle.poolMask[question];
            boolean questionWasShown = (this.revealedMask & 1 << question) != 0;
            keyboardCallback.updateKeyStates(pool, poolMask, this.filledMask, answer, questionWasShown);
            keyboardCallback.setLetterCount(answerLength);
            KeyBuffer keyBuffer = keyboardCallback.getKeyState();
            keyBuffer.capacity = answerLength;
            keyBuffer.freeSlots = answerLength;
            // Clears the whole slots array, so no letters from a longer previous word remain past
            // the new capacity.
            Arrays.fill(keyBuffer.slots, null);
            KeyBuffer keyBuffer2 = keyboardCallback.getKeyState();
            int mask = this.filledMask;
            int maskidx = 0;
            // Letters already on the grid are prefilled and no longer count as free. For example,
            // a 5-letter word with filledMask 5 gets slots 0 and 2 filled and ends with freeSlots
            // 3. checkAnswer runs only when freeSlots reaches 0.
            while (maskidx < answer.length()) {
                if ((1 << maskidx & mask) != 0) {
                    keyBuffer2.slots[maskidx] = WordUtil.letterAt(maskidx, answer);
                    --keyBuffer2.freeSlots;
                }
                ++maskidx;
            }
            keyboardCallback.restoreKeyMask(this.filledMask, answer);
            keyboardCallback.refresh();
            SelectedQuestionLayout selectedQuestionLayout = this.questionLayout;
            // If the question view doesn't exist yet, the index is kept in pendingIndex instead.
            if (selectedQuestionLayout.questionView != null) {
                selectedQuestionLayout.questionView.selectedIndex = question;
                selectedQuestionLayout.questionView.invalidate();
            } else {
                selectedQuestionLayout.pendingIndex = question;
            }
            // Horizontal words are highlighted in leftAdapter and vertical words in rightAdapter;
            // the other adapter is cleared with -1.
            if (this.sideListController != null) {
                SideListController sideStatistics = this.sideListController;
                TabletSideQuestionAdapter controllerB = sideStatistics.rightAdapter;
                TabletSideQuestionAdapter controllerC = sideStatistics.leftAdapter;
                WordRange sideRange = sideStatistics.data.ranges[question];
                if (sideRange.startRow == sideRange.endRow) {
                    controllerC.setSelectedQuestion(question);
                    controllerB.setSelectedQuestion(-1);
                } else {
                    controllerC.setSelectedQuestion(-1);
                    controllerB.setSelectedQuestion(question);
                }
            }
        }
    }
    /**
     * Steps through puzzle.order from the current position by direction, wrapping at either end,
     * and selects the first unsolved word. For example, with 5 entries, position 4 and direction
     * +1 gives index 5, which wraps to 0. A single correction only wraps values within one length,
     * so |direction| must not exceed the number of answers. The last step lands back on the
     * current word, so if only that word is unsolved, it is reselected and nothing changes.
     */
    public final void moveToNext(int direction) {
        int question = this.selectedQuestion;
        QuestionLayoutData puzzleData = this.puzzle;
        int currentIdx = puzzleData.positionOf(question);
        Integer[] order = puzzleData.order;
        int orderLen = puzzleData.answers.length;
        for (int i = 0; i < orderLen; ++i) {
            int idx = currentIdx + direction;
            if (idx < 0) {
                idx += orderLen;
            }
            if (idx >= orderLen) {
                idx -= orderLen;
            }
            int candidate = order[idx];
            if (!WordUtil.isWordSolved(this.progress, candidate)) {
                this.selectQuestion(order[idx]);
                return;
            }
            currentIdx = idx;
        }
        // Every word is solved: just step to the neighbour in list order
        this.selectQuestion(this.offsetQuestion(direction, question));
    }
    /**
     * Returns the question that sits offset positions away in puzzle.order, with one wrap. For
     * example, position 0 with offset -1 among 6 entries gives position 5.
     */
    public final int offsetQuestion(int offset, int question) {
        QuestionLayoutData puzzleData = this.puzzle;
        int currentIdx = puzzleData.positionOf(question);
        int orderLen = puzzleData.answers.length;
        int idx = currentIdx + offset;
        if (idx < 0) {
            idx += orderLen;
        }
        if (idx >= orderLen) {
            idx -= orderLen;
        }
        return puzzleData.order[idx];
    }
    /**
     * Scans forward through puzzle.order, skipping solved words, in this order of preference: the
     * first word neither visited nor equal to history.lastIndex, then the first visited unsolved
     * word, then lastIndex if it was met unsolved, and finally the next word in order. The scan
     * takes one full lap, so currentQuestion itself is the last candidate checked.
     */
    public final int findNextQuestion(int currentQuestion) {
        QuestionLayoutData puzzleData = this.puzzle;
        int currentIdx = puzzleData.positionOf(currentQuestion);
        Integer[] order = puzzleData.order;
        int orderLen = puzzleData.answers.length;
        int visitedMask = this.history.visitedMask;
        int anchorQuestion = this.history.lastIndex;
        boolean seenAnchor = false;
        int firstVisited = -1;
        for (int count = 0; count < orderLen; ++count) {
            int idx = currentIdx + 1;
            if (idx < 0) {
                idx += orderLen;
            }
            if (idx >= orderLen) {
                idx -= orderLen;
            }
            currentIdx = idx;
            int candidate = order[idx];
            if (WordUtil.isWordSolved(this.progress, candidate)) {
                continue;
            }
            if (candidate == anchorQuestion) {
                seenAnchor = true;
                continue;
            } else {
                if ((1 << candidate & visitedMask) == 0) {
                    return candidate;
                }
                if (firstVisited == -1) {
                    firstVisited = candidate;
                }
            }
        }
        if (firstVisited != -1) {
            return firstVisited;
        }
        if (seenAnchor && anchorQuestion != -1) {
            return anchorQuestion;
        }
        return offsetQuestion(1, currentQuestion);
    }
    /**
     * Writes every answer letter into view.letters but doesn't redraw; callers invalidate the view
     * afterwards. When markOnly is true, each cell whose bit in startMask is clear is also marked
     * revealed in progress. For example, with startMask 3, a 4-letter word at row 1, columns 2..5,
     * in a 9-column grid marks cells 13 and 14. Every call in this class passes false.
     */
    public final void fillQuestion(int question, int startMask, boolean markOnly) {
        QuestionLayoutData p = this.puzzle;
        WordRange[] words = p.ranges;
        String[] answers = p.answers;
        WordRange word = words[question];
        LevelState progress = this.progress;
        AlvoliaView view = this.alvoliaView;
        if (word.startRow == word.endRow) {
            for (int i = word.startCol; i <= word.endCol; ++i) {
                view.letters[word.startRow][i] = WordUtil.letterAt(i - word.startCol, answers[question]);
            }
            if (markOnly) {
                for (int i = word.startCol; i <= word.endCol; ++i) {
                    if ((1 << i - word.startCol & startMask) != 0) continue;
                    WordUtil.markRevealed(progress, word.startRow * p.columns + i);
                }
            }
        } else {
            for (int i = word.startRow; i <= word.endRow; ++i) {
                view.letters[i][word.startCol] = WordUtil.letterAt(i - word.startRow, answers[question]);
            }
            if (markOnly) {
                for (int i = word.startRow; i <= word.endRow; ++i) {
                    if ((1 << i - word.startRow & startMask) != 0) continue;
                    WordUtil.markRevealed(progress, p.columns * i + word.startCol);
                }
            }
        }
    }
    /**
     * Returns early while any slot is empty. Otherwise it joins the first capacity slots and
     * compares them with the answer using exact, case-sensitive String.equals.
     */
    public final void checkAnswer() {
        KeyboardCallback keyboardCallback = this.keyboard;
        if (keyboardCallback.getKeyState().freeSlots != 0) {
            return;
        }
        int answerIndex = this.selectedQuestion;
        KeyBuffer buffer = keyboardCallback.getKeyState();
        buffer.builder.setLength(0);
        for (int i = 0; i < buffer.capacity; ++i) {
            buffer.builder.append(buffer.slots[i]);
        }
        boolean isCorrect = buffer.builder.toString().equals(this.puzzle.answers[answerIndex]);
        AlvoliaPage callback = this.page;
        if (isCorrect) {
            callback.keepScreenAwake();
            this.mode = 1;
            keyboardCallback.setHighlightMode();
            GameStats gameStats = this.stats;
            AdsSettings settings = gameStats.settings;
            // solvedCount is static, so it counts correct answers across every controller
            // instance, and it is incremented before any of the threshold checks.
            int solvedCount = ++GameStats.solvedCount;
            if (gameStats.engagementPending) {
                // The engagement minute is recorded on the fourth correct answer (count above 3),
                // as AppUtils.now() / 60, both in memory and in preferences; the reported code
                // depends on whether userSource is 4.
                if (solvedCount > 3) {
                    gameStats.engagementPending = false;
                    int minute = (int) (AppUtils.now() / 60L);
                    gameStats.engagementMinute = minute;
                    settings.engagementMinute = minute;
                    SharedPreferences.Editor editor = settings.editor;
                    editor.putInt("ENG1_DAT", minute);
                    editor.apply();
                    StatsReporter.report(settings.userSource != 4 ? 4 : 3);
                }
            }
            // Engagement window closes 240 minutes after it was recorded
            if (gameStats.engagementTracking && !gameStats.engagementPending && AppUtils.now() / 60L - gameStats.engagementMinute > 240L) {
                gameStats.engagementTracking = false;
                settings.engagementMinute = -1;
                SharedPreferences.Editor editor = settings.editor;
                editor.putInt("ENG1_DAT", -1);
                editor.apply();
                StatsReporter.report(settings.userSource == 4 ? 5 : 6);
            }
            // Tracking ends once the count passes 30. Until then, the count is stored whenever it
            // exceeds the last stored value by at least 10: with reportedAnswers 12, a count of 22
            // passes 22 > 21 and is stored.
            if (gameStats.answersTracking) {
                if (GameStats.solvedCount > 30) {
                    gameStats.answersTracking = false;
                    settings.answerCount = -1;
                    SharedPreferences.Editor editor = settings.editor;
                    editor.putInt("INI_ANS", -1);
                    editor.apply();
                    StatsReporter.report(settings.userSource == 4 ? 7 : 8);
                }
                // Checked again because the block above may have just turned tracking off.
                if (gameStats.answersTracking) {
                    int currentCount = GameStats.solvedCount;
                    if (currentCount > gameStats.reportedAnswers + 9) {
                        gameStats.reportedAnswers = currentCount;
                        settings.answerCount = currentCount;
                        SharedPreferences.Editor editor = settings.editor;
                        editor.putInt("INI_ANS", currentCount);
                        editor.apply();
                    }
                }
            }
            ScanwordState history = this.history;
            // The history gets the letters as they were before this word is written in, because
            // fillQuestion runs on the next line.
            history.recordSolved(answerIndex, this.alvoliaView.letters);
            this.fillQuestion(this.selectedQuestion, this.filledMask, false);
            this.alvoliaView.invalidate();
            if (this.sideListController != null) {
                SideListController stats = this.sideListController;
                long solvedBits = history.progress.solvedBits();
                stats.leftAdapter.setSolvedMask(solvedBits);
                stats.rightAdapter.setSolvedMask(solvedBits);
            }
            // Finishing the whole puzzle runs nextRunnable after 650 ms; otherwise the game state
            // is saved and a NextQuestionTask runs after 450 ms.
            boolean allSolved = history.isComplete();
            if (allSolved) {
                this.handler.postDelayed(this.nextRunnable, 650L);
            } else {
                NextQuestionTask pendingTask = this.createPendingTask();
                this.handler.postDelayed(pendingTask, 450L);
            }
        } else {
            callback.keepScreenAwake();
            this.mode = 2;
            keyboardCallback.setErrorMode();
        }
    }

    /**
     * Saves the game state if a page exists, then returns a task that carries the current
     * moveCounter, captured at creation time.
     */
    public final NextQuestionTask createPendingTask() {
        AlvoliaPage callback = this.page;
        if (callback != null) {
            callback.saveGameState();
        }
        NextQuestionTask pendingTask = new NextQuestionTask();
        pendingTask.controller = this;
        pendingTask.moveCounter = this.moveCounter;
        return pendingTask;
    }
    /**
     * Non-forced, so selecting the question that is already current only keeps the screen awake.
     */
    public final void selectQuestion(int question) {
        this.page.keepScreenAwake();
        this.setSelectedQuestion(question, false);
    }
    /**
     * Hides the help window and clears the inset margins. Unlike closeQuestionList, it leaves
     * questionListVisible and the list button unchanged.
     */
    public final void closeHelp() {
        this.helpActive = false;
        if (this.page != null) {
            this.page.setSystemBarsColor(true);
        }
        this.alvoliaView.setVisibility(View.VISIBLE);
        this.keyboard.setKeyboardVisibility(View.VISIBLE);
        this.questionLayout.setVisibility(View.VISIBLE);
        HelpWindowLayout helpLayout = (HelpWindowLayout)this.helpWindow.payload;
        helpLayout.setVisibility(View.INVISIBLE);
        this.insetsHelper.setPanelsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }
    /**
     * Does nothing unless the question list is showing. It restores the same layout the
     * constructor sets up.
     */
    public final void closeQuestionList() {
        if (this.questionListVisible) {
            this.questionListVisible = false;
            if (this.questionListButton != null) {
                this.questionListButton.setImageResource(this.closedResource);
                this.questionListButton.setBackgroundColor(Color.TRANSPARENT);
            }
            this.insetsHelper.setPanelsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            this.alvoliaView.setVisibility(View.VISIBLE);
            this.keyboard.setKeyboardVisibility(View.VISIBLE);
            this.questionLayout.setVisibility(View.VISIBLE);
            if (this.questionList != null) {
                this.questionList.setVisibility(View.INVISIBLE);
            }
        }
    }
}
