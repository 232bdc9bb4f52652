/*
 * Shared drawing state for start-list tiles. StartLevelAdapter.updateSizes fills the sizes, paints
 * and rectangles. Every unlocked tile view receives this same object, and ActionClickListener
 * reads level progress from levelData.
 */
package app.telbelix.adapters;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import common.DataCategory;

import config.AdConfigHolder;

public final class LevelItemDrawData {
    public int textOffsetY;
    public int centerX;
    public int baselineY;
    public int shadowOffset;
    public DataCategory gridBitmaps;
    public AdConfigHolder levelData;
    public Paint gridPaint;
    public Paint filledCellPaint;
    public Paint shadowPaint;
    public TextPaint fontPaint;
    public TextPaint scaledFontPaint;
    public RectF iconRect;
    public RectF shadowRect;
    public RectF questionRect;
}
