/*
 * Draws a box split into six equal cells, each showing an optional string. The receive page fills
 * cellTexts and calls invalidate. onMeasure sizes the stroke and text and computes the centre of
 * each cell, which onDraw reads along with the stored view size. Cells holding null are left
 * blank. The U+25B6 string uses arrowPaint, which has the same size as digitPaint but its own
 * colour.
 */
package com.solmevel.telbelix.send_progress;

import theme.AttrResolver;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

public class DigitRowView extends View
{
	public final Paint borderPaint = new Paint();
	public final TextPaint digitPaint = new TextPaint();
	public final TextPaint arrowPaint = new TextPaint();

	public int viewWidth = 0;
	public int viewHeight= 0;
	/**
	 * Set in onMeasure and halved in onDraw to keep the outer border inside the view.
	 */
	public int strokeWidth = 0;
	public final float[] cellX = new float[6];
	public final float[] cellY = new float[6];
	public final String[] cellTexts = new String[6];

	public DigitRowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Resources.Theme theme = context.getTheme();

		borderPaint.setStyle   (Paint.Style.STROKE);
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		borderPaint.setColor   (AttrResolver.resolveColor(R.attr.swProgDigitRowBorder, theme));

		Typeface typeface = FontProvider.get(context).textTypeface;
		digitPaint.setTypeface (typeface);
		digitPaint.setTextAlign(Paint.Align.CENTER);
		digitPaint.setColor    (AttrResolver.resolveColor(R.attr.swProgDigitRowText, theme));

		arrowPaint.setTypeface (typeface);
		arrowPaint.setTextAlign(Paint.Align.CENTER);
		arrowPaint.setColor    (AttrResolver.resolveColor(R.attr.swHelpWindowButtonTextColor, theme));
	}

	@Override public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// A stroke is centred on its path, so insetting by half the stroke keeps the whole border
		// visible. For example, a 4 px stroke gives a 2 px inset.
		final int   margin  = strokeWidth/2;
		final float segW    = (float)viewWidth / 6;

		canvas.drawRect(margin,          margin,           viewWidth - margin, viewHeight - margin, borderPaint);
		for (int i = 1; i <= 5; i++) {
			// Truncated to whole pixels. For a 600 px view, the separators fall at 100, 200, 300,
			// 400 and 500.
			float separatorX = (int) (i * segW);
			canvas.drawLine(separatorX, 0, separatorX, viewHeight, borderPaint);
		}

		for (int i = 0; i < cellTexts.length; i++) {
			if (cellTexts[i] != null) {
				canvas.drawText(cellTexts[i], cellX[i], cellY[i], "\u25B6".equals(cellTexts[i]) ? arrowPaint : digitPaint);
			}
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight= MeasureSpec.getSize(heightMeasureSpec);

		float cellWidth = (float)viewWidth / cellTexts.length;

		strokeWidth = (int)(2.0f * Dimens.get(getContext()).scale);
		borderPaint.setStrokeWidth(strokeWidth);

		// For example, in a 600x90 view each cell is 100 px wide, so the text is 0.65 * 90 = 58.5
		// px.
		digitPaint.setTextSize(java.lang.Math.min((float)cellWidth, (float)viewHeight) * 0.65f);
		arrowPaint.setTextSize(digitPaint.getTextSize());

		float yOffset = (digitPaint.ascent() + digitPaint.descent()) / 2.0f;
		// Puts the midpoint between ascent and descent on the vertical centre, so every cell
		// shares one baseline.
		float   baseY = viewHeight / 2.0f - yOffset;

		for (int i = 0; i < cellTexts.length; i++)
		{
			// Cell centres: 50 px for the first cell and 550 px for the sixth in a 600 px view.
			cellX[i] = cellWidth * (0.5f + i);
			cellY[i] = baseY;
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}
}
