/*
 * Stacks a title view above a RecyclerView that fills the remaining height. The two children are
 * found by type before each measure and layout. applyStyle sets both paddings and styles the title
 * text; until it runs, the paddings stay zero.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.tablet.UnderlinedTextView;

import common.FontProvider;

public class TabletSideQuestionLayout extends ViewGroup {
	public RecyclerView recyclerView = null;
	public UnderlinedTextView titleView = null;
	public int horizontalPadding = 0;
	public int verticalPadding = 0;

	public TabletSideQuestionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets paddings of 16 dp horizontal and 8 dp vertical, then gives the title text letter
	 * spacing, the provider's typeface in bold and the string resource title.
	 */
	public final void applyStyle(FontProvider fontProvider, float density, int title) {
		horizontalPadding = (int)(16 * density);
		verticalPadding = (int)(density * 8);

		UnderlinedTextView view = titleView;
		// The title's inner text view is found lazily, so each use is preceded by a null check.
		if (view.textView == null) {
			view.findTextView();
		}
		view.textView.setLetterSpacing(0.075f);
		Typeface typeface = fontProvider.typeface;
		if (view.textView == null) {
			view.findTextView();
		}
		view.textView.setTypeface(typeface, Typeface.BOLD);
		if (view.textView == null) {
			view.findTextView();
		}
		view.textView.setText(title);
	}

	public final void findChildViews() {
		// Scans only while recyclerView is unset; if several children share a type, the last one
		// wins.
		if (recyclerView == null) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View view = getChildAt(i);
				if (view instanceof RecyclerView) {
					recyclerView = (RecyclerView) view;
				}
				if (view instanceof UnderlinedTextView) {
					titleView = (UnderlinedTextView) view;
				}
			}
		}
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		findChildViews();

		// The title is laid out from the vertical padding down to its measured height plus that
		// padding, inset by the horizontal padding.
		int titleHeight = titleView.getMeasuredHeight() + verticalPadding;
		titleView.layout(horizontalPadding, verticalPadding, r - l, titleHeight);
		recyclerView.layout(0, titleHeight, r - l, b - t);
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		findChildViews();

		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		UnderlinedTextView view = titleView;
		if (view.textView == null) {
			view.findTextView();
		}
		// The title height is 1.5 times its text size; bottomInset passes the vertical padding to
		// the title view.
		int titleSize = (int)(view.textView.getTextSize() * 1.5f);
		titleView.bottomInset = verticalPadding;
		titleView.measure(
				MeasureSpec.makeMeasureSpec(width - horizontalPadding, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(verticalPadding + titleSize, MeasureSpec.EXACTLY));
		// The list height leaves room for the title and two vertical paddings. For example, with
		// height 800, 20 px text and padding 8: the title is 38 high, the list starts at 46 and
		// gets 800 − 30 − 16 = 754.
		recyclerView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - titleSize - verticalPadding * 2, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}
}
