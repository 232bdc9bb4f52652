/*
 * Lays out a centred help panel: question text, a row of nine cells with an optional hand over
 * them, a done text, three stacked buttons, and a contact text pinned to the bottom. onMeasure
 * works out sizes into fields and measures the children only when the working width or height
 * changes. onLayout reads those fields and the children's measured sizes, so it depends on an
 * earlier measure. In landscape the working width shrinks to AppUtils.landscapeWidth, but the full
 * spec width is reported. The first pass looks up the children and either gives the hand to the
 * cells view as its cursor or hides it.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.telbelix.adapters.Dimens;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.views.HelpWindowCellsView;

import settings.AdsSettings;

import util.AppUtils;

public class HelpWindowLayout extends ViewGroup {

    public final Dimens screenConfig;
    public int buttonWidth;
    public int buttonMarginBetween;
    public int bottomMargin;

    /**
     * -1 never matches a real spec size, so the first measure always computes.
     */
    public int cachedWidth = -1;
    public int cachedHeight = -1;

    public int questionWidth;
    public int questionBlockHeight;
    public int cellsWidth;
    public int cellSize;
    public int questionGap;
    /**
     * Height of the top block, from question to cells plus extra space, which onLayout uses to
     * place the question text vertically.
     */
    public int contentHeight;

    public TextView questionText = null;
    public TextView alreadyDoneText = null;
    public TextView contactUsText = null;
    public Button openLetterButton = null;
    public Button removeLettersButton = null;
    public Button showAnswerButton = null;
    public HelpWindowCellsView cellsView = null;
    public View handView = null;

    /**
     * Read once, at construction, from AdsSettings.handShown.
     */
    public boolean handVisible = false;

    public HelpWindowLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        screenConfig = Dimens.get(context);

        // Setup visible view
        handVisible = !AdsSettings.get(context).handShown;
    }

    public final void findViews() {
        questionText = findViewById(R.id.alvolia_help_question);
        alreadyDoneText = findViewById(R.id.alvolia_help_already_done);
        contactUsText = findViewById(R.id.alvolia_contact_us);

        openLetterButton = findViewById(R.id.alvolia_help_open_letter);
        removeLettersButton = findViewById(R.id.alvolia_help_rem_letters);
        showAnswerButton = findViewById(R.id.alvolia_help_show_answer);

        cellsView = findViewById(R.id.alvolia_word_cells);
        handView = findViewById(R.id.alvolia_hand);

        // A visible hand becomes the cells view's cursor. A hidden one is set GONE but is still
        // measured and laid out below.
        if (handVisible) {
            cellsView.cursorView = handView;
        } else {
            handView.setVisibility(GONE);
        }
    }

    @Override
    public final void onLayout(boolean b, int left, int top, int right, int bottom) {
        if (questionText == null) findViews();

        final int width = right - left;
        final int height = bottom - top;

        final int questionHeight = questionText.getMeasuredHeight();
        // Half of what is left in contentHeight after the question and the cells. With 884, 120
        // and 81 this gives 341.
        final int topOffset = Math.max(0, contentHeight - questionHeight - cellSize) / 2;
        int yPos = topOffset;
        // A shared margin on both sides centres the block. Width 1080 with questionWidth 1000
        // gives 40.
        final int questionWidthAligned = (width - questionWidth) / 2;
        final int cellsWidthAligned = (width - cellsWidth) / 2;

        {
            questionText.layout(questionWidthAligned, yPos,
                    width - questionWidthAligned, yPos + questionHeight);
            yPos += questionHeight + questionGap;

            cellsView.layout(cellsWidthAligned, yPos,
                    cellsWidthAligned + cellsWidth, yPos + cellSize);
            // The hand starts at the left cell edge, a quarter cell down. Its measured size is 1.2
            // by 1.4333 cells, so it reaches past that cell.
            handView.layout(cellsWidthAligned, yPos + cellSize / 4,
                    cellsWidthAligned + handView.getMeasuredWidth(),
                    yPos + cellSize / 4 + handView.getMeasuredHeight());
            // The top offset is applied again below the cells
            yPos += cellSize + topOffset;
            alreadyDoneText.layout(questionWidthAligned, yPos,
                    width - questionWidthAligned, yPos + alreadyDoneText.getMeasuredHeight());
        }

        // Buttons are centred on the full layout width, though their width came from the working
        // width.
        int buttonsWidthAligned = (width - buttonWidth) / 2;
        {
            int buttonHeight = openLetterButton.getMeasuredHeight();
            openLetterButton.layout(buttonsWidthAligned, yPos,
                    width - buttonsWidthAligned, yPos + buttonHeight);
            yPos += buttonHeight + buttonMarginBetween;

            buttonHeight = removeLettersButton.getMeasuredHeight();
            removeLettersButton.layout(buttonsWidthAligned, yPos,
                    width - buttonsWidthAligned, yPos + buttonHeight);
            yPos += buttonHeight + buttonMarginBetween;

            buttonHeight = showAnswerButton.getMeasuredHeight();
            showAnswerButton.layout(buttonsWidthAligned, yPos,
                    width - buttonsWidthAligned, yPos + buttonHeight);
        }

        int bottomBlockHeight = contactUsText.getMeasuredHeight();
        int bottomMarginAligned = (width - contactUsText.getMeasuredWidth()) / 2;
        // The contact text sits bottomMargin above the bottom and is centred by its measured
        // width.
        contactUsText.layout(bottomMarginAligned, height - bottomMargin - bottomBlockHeight,
                width - bottomMarginAligned, height - bottomMargin);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (questionText == null) findViews();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The working width takes the place of the spec width, so the landscape check below reads
        // the raw spec sizes again.
        if (width > height) width = AppUtils.landscapeWidth(screenConfig);

        // Recomputation depends on the working width and the raw height. When they are unchanged
        // the children keep their earlier measurements.
        if (width != cachedWidth || height != cachedHeight) {
            cachedWidth = width;
            cachedHeight = height;

            boolean isHorizontalMode = (MeasureSpec.getSize(widthMeasureSpec) >
                    MeasureSpec.getSize(heightMeasureSpec));

            int sideMargin = (int) getResources().getDimension(R.dimen.HelpBtnSideMargin);
            buttonMarginBetween = (int) getResources().getDimension(R.dimen.HelpBtnMarginBetween);
            // Landscape takes off one side margin in total, and portrait takes off two.
            buttonWidth = isHorizontalMode ? (width - sideMargin) : (width - 2 * sideMargin);

            bottomMargin = (int) (20 * screenConfig.scale);
            final int blocksMargin =
                    (int) getResources().getDimension(R.dimen.HelpBtnTextMargin);
            final float questionSize =
                    getResources().getDimension(R.dimen.HelpPageQuestionTextSize);

            // The question is capped at 450 scaled pixels and also kept inside the text margins.
            questionWidth = Math.min(width - 2 * blocksMargin,
                    (int) (450 * screenConfig.scale));
            questionBlockHeight = (int) (questionSize * 3.75f);

            // First guess: a ninth of the width inside the margins, capped at 1.7 times the text
            // size. With width 1080, margin 60 and text 48, this gives min(106, 81) = 81.
            cellSize = Math.min((width - 2 * sideMargin) / 9, (int) (questionSize * 1.7f));
            cellsWidth = cellSize * 9;
            questionGap = (int) (questionSize / 2);

            questionText.measure(
                    MeasureSpec.makeMeasureSpec(questionWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            alreadyDoneText.measure(
                    MeasureSpec.makeMeasureSpec(questionWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            openLetterButton.measure(
                    MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            removeLettersButton.measure(
                    MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            showAnswerButton.measure(
                    MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            // The contact text may use the raw spec width, not the working width.
            contactUsText.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );

            int bottomBlockHeight = bottomMargin +
                    contactUsText.getMeasuredHeight();
            // Three buttons have two gaps between them.
            int buttonsHeight = 2 * buttonMarginBetween + openLetterButton.getMeasuredHeight() +
                    removeLettersButton.getMeasuredHeight() + showAnswerButton.getMeasuredHeight();
            int cellBlockHeight = questionBlockHeight;

            int remainHeight = (height - bottomBlockHeight - buttonsHeight - cellBlockHeight);
            // The cell is limited to half of the height left after the bottom block, the buttons
            // and the question block, and never below 0; the cells and the hand are measured with
            // the final value.
            cellSize = Math.max(0, Math.min(cellSize, (int) (remainHeight * 0.5f)));
            // With height 1800, bottom block 120, buttons 500 and question block 180, remainHeight
            // is 1000. Half of that is 500, so the cell stays 81.
            cellsWidth = cellSize * 9;
            cellsView.measure(
                    MeasureSpec.makeMeasureSpec(cellsWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY)
            );
            handView.measure(
                    MeasureSpec.makeMeasureSpec((int) (cellSize * 1.2f), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (cellSize * 1.4333f), MeasureSpec.EXACTLY)
            );
            // Now covers the question block, the cells and the gap, for example 180 + 81 + 24 =
            // 285.
            cellBlockHeight = questionBlockHeight + cellSize + questionGap;

            // Adds 67% of the leftover height. In the example, (int)(285 + 895 * 0.67) = 884.
            contentHeight = (int) (cellBlockHeight +
                    Math.max(0, height - bottomBlockHeight - buttonsHeight - cellBlockHeight) * 0.67f
            );
        }

        // The full spec width is reported even when the working width was narrowed.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
