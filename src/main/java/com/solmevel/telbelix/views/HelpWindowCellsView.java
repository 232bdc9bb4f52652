/*
 * Shows one word as a 9-column strip of cells and lets a tap select an empty cell. It also moves a
 * separate cursor view over the second empty cell. onMeasure stores the view size; onDraw derives
 * cellSize and gridLeft, which onTouch uses to map a tap to a cell. Because cellSize is 0 until
 * then, taps before the first draw are ignored. The caller supplies wordRange, cells, imageCache
 * and cursorView, and selectedIndex -1 means no cell is selected.
 */
package com.solmevel.telbelix.views;

import app.ads.AdUnitConfig;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import crossword.WordRange;

public class HelpWindowCellsView extends View implements View.OnTouchListener {
    public View cursorView = null;
    public Paint boardPaint = null, gridPaint = null, selectionPaint = null;
    public AdUnitConfig imageCache = null;
    public final RectF cellRect = new RectF();

    public int viewWidth = 0, viewHeight = 0;
    public WordRange wordRange = null;
    public String[][] cells = null;
    public int selectedIndex = -1;
    public int cursorIndex = -1;

    public int columns = 9;
    /**
     * Set in onDraw and read by onTouch.
     */
    public float cellSize = 0, gridLeft = 0;

    public HelpWindowCellsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);

        boardPaint = new Paint();
        boardPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is truncated to whole pixels.
        gridPaint.setStrokeWidth((int) (2 * Dimens.get(context).scale));
        gridPaint.setStrokeCap(Paint.Cap.ROUND);

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.swBoardBackgroundColor, typedValue, true);
        boardPaint.setColor(typedValue.data);
        theme.resolveAttribute(R.attr.swCurrentlySelectedQuestionBackground, typedValue, true);
        selectionPaint.setColor(typedValue.data);
        gridPaint.setColor(Color.BLACK);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float strokeWidth = gridPaint.getStrokeWidth();
        float gridOffset = strokeWidth / 2;

        // cellSize is always a ninth of the width; gridLeft centers columns cells, so with the
        // default 9 it is 0.
        cellSize = viewWidth / (float) 9;
        gridLeft = (viewWidth - columns * cellSize) / 2.0f;
        canvas.drawRect(gridLeft, 0, gridLeft + columns * cellSize, viewHeight, boardPaint);

        // Draw cell images
        if (imageCache != null && wordRange != null) {
            cellRect.top = 0;
            cellRect.bottom = viewHeight;

            // i is the position along the word in row-major order, so vertical words are drawn
            // left to right.
            for (int y = wordRange.startRow, i = 0; y <= wordRange.endRow; y++) {
                for (int x = wordRange.startCol; x <= wordRange.endCol; x++, i++) {
                    // Only filled or selected cells are drawn; the selection fill goes under any
                    // image.
                    if (cells[y][x] != null || i == selectedIndex) {
                        cellRect.left = gridLeft + i * cellSize;
                        cellRect.right = gridLeft + (i + 1) * cellSize;

                        if (i == selectedIndex) {
                            canvas.drawRect(cellRect, selectionPaint);
                        }

                        String token = cells[y][x];
                        if (token != null) {
                            Bitmap icon = imageCache.getBitmap(token);
                            canvas.drawBitmap(icon, null, cellRect, null);
                        }
                    }
                }
            }
        }

        // Draw grid
        canvas.drawRect(gridLeft + gridOffset, gridOffset, gridLeft + columns * cellSize - gridOffset,
                        viewHeight - gridOffset, gridPaint);

        for (int x = 1; x < columns; ++x) {
            float xPos = x * cellSize + gridLeft;
            canvas.drawLine(xPos, 0, xPos, viewHeight, gridPaint);
        }

        // Update cursor location
        if (cursorView != null && cursorView.getVisibility() != GONE && wordRange != null && cells != null) {
            // Finds the second empty cell. The first null only drops emptyCellsToSkip from 1 to 0,
            // and the next null breaks. Because && short-circuits, emptyCellsToSkip is decremented
            // only on null cells.
            cursorIndex = 0;
            int emptyCellsToSkip = 1;
            search:
            for (int y = wordRange.startRow; y <= wordRange.endRow; y++) {
                for (int x = wordRange.startCol; x <= wordRange.endCol; x++) {
                    if (cells[y][x] == null && emptyCellsToSkip-- == 0) {
                        break search;
                    }

                    ++cursorIndex;
                }
            }

            // If the word has fewer than two empty cells, the loop runs out and cursorIndex equals
            // the word length. Example: [A, null, B, null] breaks at the second null, giving 3. An
            // index of columns or more hides the cursor by setting alpha 0.
            if (cursorIndex >= 0 && cursorIndex < columns) {
                // The 0.033-cell offset nudges the cursor just right of the cell's left edge.
                cursorView.setTranslationX((cursorIndex + 0.033f) * cellSize + gridLeft);
            } else {
                cursorView.setAlpha(0.0f);
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        viewWidth = MeasureSpec.getSize(widthSpec);
        viewHeight = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Calculate tapped char
            float xTap = motionEvent.getX();
            if (xTap >= gridLeft && cellSize > 0 && wordRange != null && cells != null) {
                // Column index of the tap from its x offset.
                int element = (int) ((xTap - gridLeft) / cellSize);

                if (element < columns && element != selectedIndex) {
                    int pointedRow = element;
                    // Only the axis the word runs along advances. Example: horizontal word at row
                    // 2, col 3, element 4 maps to row 2, col 7.
                    if (wordRange.startRow == wordRange.endRow) {
                        pointedRow = 0;
                    }
                    pointedRow += wordRange.startRow;

                    int pointedCol = element;
                    if (wordRange.startCol == wordRange.endCol) {
                        pointedCol = 0;
                    }
                    pointedCol += wordRange.startCol;

                    // Only empty cells can be selected; tapping a filled cell keeps the current
                    // selection.
                    if (cells[pointedRow][pointedCol] == null) {
                        selectedIndex = element;
                        invalidate();
                    }
                }
            }

            // Every ACTION_DOWN is consumed, even when nothing was selected.
            return true;
        }

        // Other actions are left unconsumed.
        return false;
    }

}
