/*
 * Draws a four-by-three keypad whose key rectangles, label positions and icon box are computed in
 * onMeasure and only read in onDraw. Keys with a non-negative code get the normal background and a
 * centred label. Negative codes get the delete background, and the delete bitmap is drawn over the
 * bottom-right key. Touches go to a KeyTouchListener, and the receive page stores itself in page
 * after inflation.
 */
package com.solmevel.telbelix.send_progress;

import theme.AttrResolver;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import handlers.KeyTouchListener;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;
import app.telbelix.adapters.PuzzleImages;

import common.FontProvider;

public class DigitInputView extends View
{
	public ProgressPage page = null;

	public PuzzleImages iconHolder = null;
	public final Paint keyBackPaint = new Paint();
	public final TextPaint labelPaint = new TextPaint();

	/**
	 * In ProgressPage.onKeyInput, -1 removes the last digit. -2 matches neither the delete nor the
	 * digit branch, so it only refreshes the row.
	 */
	public static final int[][] keyCodes = {
		{ 1, 2, 3 },
		{ 4, 5, 6 },
		{ 7, 8, 9 },
		{ -2, 0, -1 }
	};
	/**
	 * Labels are drawn only for keys with non-negative codes, so the bottom-left and bottom-right
	 * entries never appear.
	 */
	public static final String[][] keyLabels = {
		{ "1", "2", "3" },
		{ "4", "5", "6" },
		{ "7", "8", "9" },
		{ "", "0", "D" }
	};
	/**
	 * The column count is taken from the first row, so every row must have the same length.
	 */
	public static final int rows = keyCodes.length;
	public static final int cols = keyCodes[0].length;
	public final float[][] labelCenterX = new float[rows][cols];
	public final float[][] labelBaselineY = new float[rows][cols];
	public final RectF[][] keyRects = new RectF[rows][cols];

	public final Paint deleteBackPaint = new Paint();
	public final RectF iconRect = new RectF();

	public DigitInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnTouchListener(new KeyTouchListener(1, this));

		Resources.Theme theme = context.getTheme();
		iconHolder = PuzzleImages.get(context, AttrResolver.getThemeType(context.getTheme()));

		keyBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		keyBackPaint.setColor(AttrResolver.resolveColor(R.attr.swProgKeybrdBack, theme));

		deleteBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		deleteBackPaint.setColor(AttrResolver.resolveColor(R.attr.swProgKeybrdDelBack, theme));

		labelPaint.setTypeface(FontProvider.get(context).textTypeface);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setColor(AttrResolver.resolveColor(R.attr.swProgKeybrdText, theme));

		// The rectangles are created once here and then only mutated in onMeasure, so no measure
		// pass allocates.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				keyRects[r][c] = new RectF();
			}
		}
	}

	@Override public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Before the first measure pass, the rectangles are empty and the radius is 0.
				canvas.drawRoundRect(keyRects[r][c], cornerRadius, cornerRadius,
						(keyCodes[r][c] >= 0) ? keyBackPaint : deleteBackPaint);
			}
		}

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (keyCodes[r][c] >= 0) {
					canvas.drawText(keyLabels[r][c], labelCenterX[r][c], labelBaselineY[r][c], labelPaint);
				}
			}
		}

		// A null source rectangle scales the whole bitmap into iconRect.
		canvas.drawBitmap(iconHolder.deleteIcon, null, iconRect, null);
	}

	public int lastWidth = -1, lastHeight = -1;
	public float cornerRadius = 0;

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if ((lastWidth != width) || (lastHeight != height)) {
			lastWidth = width;
			lastHeight = height;

			float density = Dimens.get(getContext()).scale;

			// The gap is width/32, kept between 8dp and 12dp. For example, at density 2 and width
			// 960, 30 is clamped to 24.
			float hgap = java.lang.Math.max(8.0f * density, java.lang.Math.min(12.0f * density, (float) lastWidth / 32.0f));
			// With that 24 px gap, a 960x672 view gives (960 - 48) / 3 = 304 px wide keys and (672
			// - 72) / 4 = 150 px tall keys.
			int buttonW = (int) (((float) lastWidth - (cols - 1) * hgap) / cols);
			int buttonH = (int) (((float) lastHeight - (rows - 1) * hgap) / rows);

			// With 150 px as the smaller side, the corner radius is 22.5 px.
			cornerRadius = java.lang.Math.min(buttonW, buttonH) * 0.15f;

			// Recomputing the step from the truncated key sizes makes the last key end exactly at
			// the edge. In the example, (960 - 912) / 2 = 24.
			float stepX = (lastWidth - cols * buttonW) / (cols - 1.0f);
			float stepY = (lastHeight - rows * buttonH) / (rows - 1.0f);

			labelPaint.setTextSize(java.lang.Math.min(buttonW, buttonH) * 0.65f);
			// Ascent is negative and descent positive, so subtracting their midpoint moves the
			// baseline until the glyphs are centred on the key.
			final float yOffset = (labelPaint.ascent() + labelPaint.descent()) / 2.0f;

			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					keyRects[r][c].left  = (float) c * (buttonW + stepX);
					keyRects[r][c].right = keyRects[r][c].left + buttonW;
					keyRects[r][c].top   = (float) r * (buttonH + stepY);
					keyRects[r][c].bottom= keyRects[r][c].top + buttonH;

					labelBaselineY[r][c] = (keyRects[r][c].top + keyRects[r][c].bottom) / 2.0f - yOffset;
					labelCenterX[r][c]  = (keyRects[r][c].left + keyRects[r][c].right) / 2.0f;
				}
			}

			/* The icon is centred on the bottom-right key. */
			float iconSize = java.lang.Math.min(buttonW, buttonH) * 0.75f;
			// In the example, the icon is 112.5 px and its left edge is 656 + (304 - 112.5) / 2.
			iconRect.left = keyRects[rows - 1][cols - 1].left + (buttonW - iconSize) / 2.0f;
			iconRect.top  = keyRects[rows - 1][cols - 1].top  + (buttonH - iconSize) / 2.0f;
			iconRect.right = iconRect.left + iconSize;
			iconRect.bottom= iconRect.top + iconSize;
		}
		setMeasuredDimension(width, height);
	}
}
