/*
 * Stacks a status-bar padder, a menu, the alvolia area and a single-question strip from the top,
 * with the input or keyboard area under them and the help and question list pinned to the bottom.
 * onMeasure first writes this view's spec size into Dimens and then gives each child an exact size
 * drawn from it. onLayout places the children from the same Dimens values, and from measured
 * widths for the alvolia, the side lists and the popup. Children are looked up by id on the first
 * measure or layout pass. Null optional children are skipped, and the popup and right list are
 * used whenever the keyboard and left list exist.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.telbelix.adapters.Dimens;

import com.solmevel.telbelix.R;

import input.LetterInputView;

import alvolia.keyboard.KeyboardView;
import alvolia.keyboard.LetterPopupView;

/**
 * Full-screen alvolia screen. Every size and offset comes from Dimens, which onMeasure updates
 * from this view's size, so layout depends on measure having run.
 */
public class AlvoliaLayout extends ViewGroup {
    /**
     * Kept so each measure and layout pass can fetch Dimens again.
     */
    public final Context context;
    public View blackPadder = null;
    public View zoomableAlvolia = null;
    public View menuView = null;
    public View singleQuestionView = null;
    public View helpView = null;
    public View questionList = null;
    public View leftQuestionList = null;
    public View rightQuestionList = null;
    public LetterInputView letterInputView = null;
    public KeyboardView keyboardView = null;
    public LetterPopupView letterPopupView = null;

    public AlvoliaLayout(final Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
    }

    /**
     * Ids missing from the inflated hierarchy leave their fields null, and the null checks in
     * onMeasure and onLayout depend on that.
     */
    public final void findViews() {
        blackPadder = findViewById(R.id.alvolia_black_padder);
        zoomableAlvolia = findViewById(R.id.zoomble_alvolia);
        menuView = findViewById(R.id.sa_menu);
        singleQuestionView = findViewById(R.id.single_question);
        questionList = findViewById(R.id.alvolia_question_list);
        helpView = findViewById(R.id.alvolia_help);
        leftQuestionList = findViewById(R.id.left_sw_question_list);
        rightQuestionList = findViewById(R.id.right_sw_question_list);
        letterInputView = findViewById(R.id.alvolia_input);
        keyboardView = findViewById(R.id.alvolia_full_keyboard);
        letterPopupView = findViewById(R.id.alvolia_letter_popup);
    }

    @Override
    public final void onLayout(boolean b, int x1, int y1, int x2, int y2) {
        // zoomableAlvolia marks that lookup has run, since it is used below without a null check.
        if (zoomableAlvolia == null) findViews();

        Dimens config = Dimens.get(context);

        // StatusBar padder
        final int width = x2 - x1;
        // The padder fills the top statusBarHeight pixels across the full width given by the
        // layout bounds.
        int h = config.statusBarHeight;
        int x = 0;
        int y = 0;
        blackPadder.layout(x, y, x + width, y + h);

        // Menu
        h = config.menuHeight;
        // y adds up section heights, so each section starts where the one above it ends.
        y += config.statusBarHeight;
        menuView.layout(x, y, x + width, y + h);

        // Input goes below the alvolia and the margin
        y += config.menuHeight + config.alvoliaHeight + config.questionPadding;

        // Below the status bar padder and the menu
        int alvoliaTop = config.statusBarHeight + config.menuHeight;

        // Here y is statusBarHeight + menuHeight + alvoliaHeight + questionPadding, for example 60
        // + 100 + 900 + 20 = 1080. That is questionHeight above the bottom of the single-question
        // strip laid out at the end.
        if (letterInputView != null) {
            // Both input and keyboard take keyboardHeight from y. Input is pushed down by topGap,
            // which matches its keyboardHeight - topGap measure height.
            h = config.keyboardHeight;
            // The letter pool starts below the clue bar, which covers the input area's top topGap px.
            letterInputView.layout(x, y + config.topGap, x + width, y + h);
        }

        if (keyboardView != null) {
            h = config.keyboardHeight;
            keyboardView.layout(x, y, x + width, y + h);
            // The popup sits at the origin at its measured size, which is set only in the keyboard
            // branch of onMeasure.
            letterPopupView.layout(0, 0,
                    letterPopupView.getMeasuredWidth(),
                    letterPopupView.getMeasuredHeight());
        }

        h = config.helpHeight;
        // Help is anchored to Dimens.screenHeight, not to y2 - y1, so it ends at the screen height
        // that Dimens holds.
        y = config.screenHeight - h;
        helpView.layout(x, y, x + width, y + h);

        if (questionList != null) {
            h = config.questionListHeight;
            // The question list is bottom-anchored the same way, with its own height.
            y = config.screenHeight - h;
            questionList.layout(x, y, x + width, y + h);
        }

        // This is the full width without side lists, or the 9/8 width computed in onMeasure when
        // they exist.
        int cellsWidth = zoomableAlvolia.getMeasuredWidth();
        x = 0;
        // Side lists flank the alvolia, all starting at the alvolia top, so the alvolia shifts
        // right by the left list's width.
        if (leftQuestionList != null) {
            x += leftQuestionList.getMeasuredWidth();
            // With lists of 437 and 438 and an alvolia of 1125, the alvolia runs from 437 to 1562
            // and the right list from 1562 to 2000.
            int rightX = x + cellsWidth;
            leftQuestionList.layout(0, alvoliaTop, x, alvoliaTop +
                    leftQuestionList.getMeasuredHeight());
            rightQuestionList.layout(rightX, alvoliaTop, rightX + rightQuestionList.getMeasuredWidth(), alvoliaTop +
                    rightQuestionList.getMeasuredHeight());
        }
        // Without side lists, x stays 0 and the alvolia starts at the left edge.
        zoomableAlvolia.layout(x, alvoliaTop, x + cellsWidth, alvoliaTop + config.alvoliaHeight);

        // Single question spans the full width right below the alvolia
        y = alvoliaTop + config.alvoliaHeight;
        h = config.questionPadding + config.questionHeight;
        // The strip starts right at the alvolia bottom, so its questionPadding comes before the
        // question itself.
        singleQuestionView.layout(0, y, width, y + h);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure can run before layout, so lookup is needed here too.
        if (zoomableAlvolia == null) findViews();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Dimens config = Dimens.get(context);
        // This must come before any Dimens field is read below, because every child size comes
        // from the updated values.
        config.update(context, widthSize, heightSize);

        blackPadder.measure(
                MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(config.statusBarHeight,
                        MeasureSpec.EXACTLY)
        );

        if (letterInputView != null) {
            letterInputView.measure(
                    MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.keyboardHeight - config.topGap,
                            MeasureSpec.EXACTLY)
            );
        }

        if (keyboardView != null) {
            keyboardView.measure(
                    MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.keyboardHeight,
                            MeasureSpec.EXACTLY)
            );

            // The popup takes its size from its own geometry bounds, truncated to whole pixels,
            // not from Dimens.
            letterPopupView.measure(
                    MeasureSpec.makeMeasureSpec((int) letterPopupView.geometry.bounds.width(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) letterPopupView.geometry.bounds.height(),
                            MeasureSpec.EXACTLY)
            );
        }

        menuView.measure(
                MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(config.menuHeight,
                        MeasureSpec.EXACTLY)
        );

        singleQuestionView.measure(
                MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(config.questionPadding + config.questionHeight,
                        MeasureSpec.EXACTLY)
        );

        if (questionList != null) {
            questionList.measure(
                    MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.questionListHeight,
                            MeasureSpec.EXACTLY)
            );
        }

        // Without side lists the alvolia takes the full width at alvoliaHeight.
        if (leftQuestionList == null) {
            zoomableAlvolia.measure(
                    MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.alvoliaHeight,
                            MeasureSpec.EXACTLY)
            );
        } else {
            // The alvolia is 9/8 as wide as it is tall, rounded up and capped at the available
            // width. The rest is split, with the odd pixel going right. For example, width 2000
            // and height 1000 give 1125, leaving 437 and 438.
            double scWidth = config.alvoliaHeight * 9.0 / 8.0;
            int width = (int) Math.ceil(scWidth);
            width = Math.min(widthSize, width);
            int remWidth = widthSize - width;
            // Integer division rounds the left list down, so an odd remainder goes to the right
            // list.
            int listWidth = remWidth / 2;
            zoomableAlvolia.measure(
                    MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.alvoliaHeight,
                            MeasureSpec.EXACTLY)
            );

            leftQuestionList.measure(
                    MeasureSpec.makeMeasureSpec(listWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.alvoliaHeight,
                            MeasureSpec.EXACTLY)
            );
            rightQuestionList.measure(
                    MeasureSpec.makeMeasureSpec(remWidth - listWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(config.alvoliaHeight,
                            MeasureSpec.EXACTLY)
            );
        }

        helpView.measure(
                MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(config.helpHeight,
                        MeasureSpec.EXACTLY)
        );

        // The spec sizes are reported whatever the spec mode, so this view always claims the full
        // size it is offered.
        setMeasuredDimension(widthSize, heightSize);
    }
}
