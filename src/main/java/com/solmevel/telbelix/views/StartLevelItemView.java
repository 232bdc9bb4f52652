/*
 * Draws a level tile from shared drawing data: the shadow, the card, the grid icon, its fill and
 * the number. How much of the icon is filled depends on the level's progressCount, compared with
 * the number of steps in Thresholds.levels.
 */
package com.solmevel.telbelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.telbelix.adapters.LevelItemDrawData;

import model.Thresholds;

import storage.LevelState;

/**
 * One tile of the level list: a card with a shadow, the level's grid icon filled as far as the
 * level is solved, and its number. All tiles share drawData; a tile without it (locked) stays
 * empty.
 */
public class StartLevelItemView extends View {
    public LevelItemDrawData drawData = null;
    public int index = 0;

    public StartLevelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
        // Matches the drawn label, showing the 0-based index counted from 1.
        setContentDescription("№ " + (index + 1));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        LevelItemDrawData d = drawData;
        // Nothing is drawn until the grid bitmaps have been set.
        if (d == null || d.gridBitmaps == null) return;
        canvas.drawRoundRect(d.shadowRect, d.shadowOffset, d.shadowOffset, d.shadowPaint);
        canvas.drawRoundRect(d.questionRect, d.shadowOffset, d.shadowOffset, d.gridPaint);

        // The same progress value and threshold as ActionClickListener: above the threshold the
        // level is solved.
        LevelState progress = d.levelData == null ? null : ((LevelState[]) d.levelData.levels)[index];
        int solved = progress == null ? 0 : progress.progressCount;
        int steps = Thresholds.levels.length;
        if (solved > steps) {
            canvas.drawBitmap(d.gridBitmaps.filledGridBitmap, null, d.iconRect, null);
        } else {
            canvas.drawBitmap(d.gridBitmaps.gridBitmap, null, d.iconRect, null);
            if (solved > 0) {
                // The fill rises from the bottom in steps + 1 parts: with 4 steps, 2 solved fill
                // 2/5 of the icon height.
                float top = d.iconRect.bottom - d.iconRect.height() * solved / (steps + 1f);
                canvas.drawRect(d.iconRect.left, top, d.iconRect.right, d.iconRect.bottom, d.filledCellPaint);
            }
        }
        canvas.drawText("№ " + (index + 1), d.centerX, d.baselineY - d.textOffsetY, d.scaledFontPaint);
    }
}
