/*
 * Places a previous and a next button at the two ends of a row with a question view filling the
 * space between them. All button sizes come from Dimens.buttonSize. Question data and a selected
 * index can be stored before the children are found, and bindViews passes them on to the question
 * view.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.views.SingleLineQuestionView;

import app.telbelix.adapters.Dimens;

import crossword.QuestionLayoutData;

public class SelectedQuestionLayout extends ViewGroup {
	public Dimens dimens = null;
	public Button prevButton = null;
	public Button nextButton = null;
	public SingleLineQuestionView questionView = null;

	public QuestionLayoutData questionData = null;
	/**
	 * -1 means no pending selection; bindViews applies any other value and resets it to -1.
	 */
	public int pendingIndex = -1;

	public SelectedQuestionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dimens = Dimens.get(context);
	}

	public final void bindViews() {
		prevButton = findViewById(R.id.go_to_prev_question);
		nextButton = findViewById(R.id.go_to_next_question);
		questionView = findViewById(R.id.show_one_question);

		// Data set after the first bind is not forwarded here; the question view gets one
		// StaticLayout slot per clue.
		if (questionData != null) {
			questionView.questionData = questionData;
			questionView.layouts = new StaticLayout[questionData.clues.length];
		}
		if (pendingIndex != -1) {
			questionView.selectedIndex = pendingIndex;
			questionView.invalidate();
			pendingIndex = -1;
		}
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (prevButton == null) {
			bindViews();
		}
		int height = b - t;
		int offset = (height - prevButton.getMeasuredHeight()) / 2;
		int width = r - l;

		// Both buttons are vertically centred; the question view starts right after the previous
		// button and spans the full height.
		prevButton.layout(0, offset, prevButton.getMeasuredWidth(), offset + prevButton.getMeasuredHeight());
		nextButton.layout(width - nextButton.getMeasuredWidth(), offset, width, offset + nextButton.getMeasuredHeight());
		questionView.layout(prevButton.getMeasuredWidth(), 0,
				prevButton.getMeasuredWidth() + questionView.getMeasuredWidth(),
				questionView.getMeasuredHeight());
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		if (prevButton == null) {
			bindViews();
		}

		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		int dimension = dimens.buttonSize;
		prevButton.measure(
				MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY));
		nextButton.measure(
				MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY));
		// The question view gets the width minus both buttons; for example, 600 − 2 × 96 = 408.
		questionView.measure(
				MeasureSpec.makeMeasureSpec(width - dimension * 2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}
}
