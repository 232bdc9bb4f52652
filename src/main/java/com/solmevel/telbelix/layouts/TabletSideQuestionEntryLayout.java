/*
 * Measures and places one entry of a tablet side question list. A dot image sits before the
 * question text, while a background and a thin left line are layered from the same left edge
 * behind them. onMeasure derives the dot size and the entry height from the text. It also stores
 * the padding that onLayout uses as the left inset for all four children.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

public class TabletSideQuestionEntryLayout extends ViewGroup {
	public View background = null;
	public View leftLine = null;
	public TextView questionText = null;
	public ImageView dotImage = null;
	public int padding = 0;

	public TabletSideQuestionEntryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called lazily from onMeasure or onLayout while questionText is still null.
	 */
	public final void findViews() {
		questionText = findViewById(R.id.side_question_text);
		dotImage = findViewById(R.id.side_question_dot_img);
		background = findViewById(R.id.side_question_background);
		leftLine = findViewById(R.id.side_question_left_line);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (questionText == null) {
			findViews();
		}

		int dotWidth = dotImage.getMeasuredWidth();
		// The dot and text sit side by side after the padding; the background and left line also
		// start at the padding, so they overlap the dot and text.
		dotImage.layout(padding, 0, dotWidth + padding, dotImage.getMeasuredHeight());
		questionText.layout(padding + dotWidth, 0, padding + dotWidth + questionText.getMeasuredWidth(), b - t);
		background.layout(padding, 0, padding + background.getMeasuredWidth(), background.getMeasuredHeight());
		leftLine.layout(padding, 0, padding + leftLine.getMeasuredWidth(), leftLine.getMeasuredHeight());
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		if (questionText == null) {
			findViews();
		}

		// The padding is 16 dp and is recomputed on every measure.
		padding = (int)(Dimens.get(getContext()).scale * 16);

		int maxWidth = MeasureSpec.getSize(widthSpec);
		int maxHeight = MeasureSpec.getSize(heightSpec);

		// The dot is 1.4 times the text size high and two thirds of that wide; for example, 30 px
		// text gives a 28 × 42 dot.
		float dotHeight = questionText.getTextSize() * 1.4f;

		int dotWidth = (int)(dotHeight * 0.666666667f);
		dotImage.measure(
				MeasureSpec.makeMeasureSpec(dotWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int)(dotHeight), MeasureSpec.EXACTLY));
		questionText.measure(
				MeasureSpec.makeMeasureSpec(maxWidth - dotWidth - padding * 2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
						? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST));
		// Entry height follows the wrapped text, capped at the offered height unless that is
		// unspecified (a wrap-content list row); background and line match it.
		int height = questionText.getMeasuredHeight();
		background.measure(
				MeasureSpec.makeMeasureSpec(maxWidth - padding * 2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		leftLine.measure(
				MeasureSpec.makeMeasureSpec((int) (dotWidth * 0.5f), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		// Adds a bottom gap of 0.142 × dot height; for example, a 42 px dot adds 5 px.
		setMeasuredDimension(maxWidth, height + (int)(dotHeight * 0.142f));
	}
}
