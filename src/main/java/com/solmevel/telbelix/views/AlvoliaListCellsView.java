/*
 * Draws one clue's word as a single row of square cells. It fills the background, using the
 * highlight paint when this row is the selected clue, and adds a corner icon on cells flagged in
 * imageMask. It then draws the borders and a bitmap for each filled letter. Puzzle data comes from
 * the shared AlvoliaView; the caller must set alvoliaView, itemIndex and the three paints. Drawing
 * is skipped while normalPaint is null. onMeasure sets cellSize, which onDraw uses.
 */
package com.solmevel.telbelix.views;

import app.ads.AdUnitConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.telbelix.adapters.PuzzleImages;
import app.telbelix.adapters.Dimens;

import crossword.WordRange;

public class AlvoliaListCellsView extends View {
    public int viewWidth = -1;
    /**
     * itemIndex selects the word in alvoliaView.puzzleData.ranges.
     */
    public int cellSize = 0, itemIndex;
    public AlvoliaView alvoliaView;
    public Paint selectedPaint = null, normalPaint = null, borderPaint = null;
    public final RectF cellRect = new RectF();

    public AlvoliaListCellsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = normalPaint;
        if (paint == null) {
            return;
        }

        int cellSize = this.cellSize;
        // Letter images are inset by a tenth of the cell on every side.
        int roundBoxDst = cellSize / 10;
        // Corner icons are cellSize / 3.5; a 56 px cell gives 16 px.
        int cornerIconSize = (int) (cellSize / 3.5f);

        AlvoliaView alvoliaView = this.alvoliaView;
        WordRange currentRange = alvoliaView.puzzleData.ranges[itemIndex];
        String[][] cells = alvoliaView.letters;
        boolean[][] hasImageCell = alvoliaView.imageMask;
        AdUnitConfig imageCache = alvoliaView.symbolImages;
        PuzzleImages loaderInterface = alvoliaView.imageProvider;

        int numCells = currentRange.length();

        if (alvoliaView.selectedClueIndex != itemIndex) {
            canvas.drawRect(0, 0, numCells * cellSize, cellSize, paint);
        } else {
            canvas.drawRect(0, 0, numCells * cellSize, cellSize, selectedPaint);
        }

        RectF cellTextRect = cellRect;

        // Draw images
        if (hasImageCell != null && loaderInterface != null) {
            int cellIndex = 0;
            // Cells are counted row-major across the range, so a horizontal or a vertical word
            // both come out left to right.
            for (int row = currentRange.startRow; row <= currentRange.endRow; row++) {
                for (int col = currentRange.startCol; col <= currentRange.endCol; col++) {
                    if (hasImageCell[row][col]) {
                        cellTextRect.right = (cellIndex + 1) * cellSize;
                        // Icon is pinned to the top-right corner of its cell.
                        cellTextRect.left = cellTextRect.right - cornerIconSize;
                        cellTextRect.top = 0;
                        cellTextRect.bottom = cornerIconSize;

                        canvas.drawBitmap(loaderInterface.cornerIcon, null, cellTextRect,
                                          null);
                    }

                    ++cellIndex;
                }
            }

        }

        // Draw cell borders
        float borderWidth = borderPaint.getStrokeWidth();
        // Insetting by half the stroke keeps the outer border inside the view so it isn't clipped.
        float borderOffset = borderWidth / 2;
        canvas.drawRect(borderOffset, borderOffset, numCells * cellSize - borderOffset,
                        cellSize - borderOffset, borderPaint);

        // Separators sit between cells only; the outer rectangle already draws the two ends.
        for (int x = 1; x < numCells; ++x) {
            canvas.drawLine(x * cellSize, 0, x * cellSize, cellSize, borderPaint);
        }

        // Draw text
        if (cells != null && imageCache != null) {
            int cellIndex = 0;
            for (int row = currentRange.startRow; row <= currentRange.endRow; row++) {
                for (int col = currentRange.startCol; col <= currentRange.endCol; col++) {
                    String symbolToken = cells[row][col];
                    if (symbolToken != null) {
                        cellTextRect.top = roundBoxDst;
                        cellTextRect.bottom = cellSize - roundBoxDst;
                        cellTextRect.left = cellIndex * cellSize + roundBoxDst;
                        cellTextRect.right = (cellIndex + 1) * cellSize - roundBoxDst;

                        // Bitmap is looked up by the cell's token string.
                        Bitmap charImage = imageCache.getBitmap(symbolToken);
                        canvas.drawBitmap(charImage, null, cellTextRect, null);
                    }

                    ++cellIndex;
                }
            }
        }

    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        viewWidth = MeasureSpec.getSize(widthSpec);
        // Cells are at most 56 * scale and small enough that 9 fit in 95% of the width. Example:
        // width 400, scale 2 gives min(112, 42.2) = 42.
        cellSize = (int) Math.min(56 * Dimens.get(getContext()).scale, viewWidth * 0.95f / 9);

        // Width is the full spec width whatever the word length; height is one cell.
        setMeasuredDimension(viewWidth, cellSize);
    }
}
