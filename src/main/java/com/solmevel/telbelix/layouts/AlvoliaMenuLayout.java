/*
 * Lays out a one-row toolbar with a square back arrow at the left, square menu buttons after it,
 * and a text help button at the right. onMeasure sizes every child first and stores spacing and
 * textSize in fields that onLayout later reads. onLayout then places the children from their
 * measured sizes. The question list button is optional. When it is present, onMeasure checks
 * whether the whole row fits the width and re-measures the back arrow and menu buttons smaller
 * when it does not.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

public class AlvoliaMenuLayout extends ViewGroup {
	public final Context context;

	public Button helpButton = null;
	public Button backArrowButton = null;
	public Button dayNightButton = null;
	public Button settingsButton = null;
	public ImageButton questionListButton = null;

	public int spacing = 0;
	public float textSize = 0;

	public AlvoliaMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Looks up the children by id. onMeasure and onLayout call this whenever helpButton is still
	 * null, so the buttons must already be children by the first measure; questionListButton may
	 * stay null.
	 */
	public final void initViews() {
		helpButton = findViewById(R.id.helpButton);
		backArrowButton = findViewById(R.id.sa_back_arrow);
		dayNightButton = findViewById(R.id.sa_day_and_night_btn);
		settingsButton = findViewById(R.id.sa_settings_btn);
		questionListButton = findViewById(R.id.questionListButton);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (helpButton == null) {
			initViews();
		}
		int height = b - t;
		int width = r - l;

		int widthButton = helpButton.getMeasuredWidth();
		int heightButton = helpButton.getMeasuredHeight();
		// The help button is right-aligned and vertically centred.
		int offset = (height - helpButton.getMeasuredHeight()) / 2;
		helpButton.layout(width - widthButton, offset, width, offset + heightButton);

		widthButton = backArrowButton.getMeasuredWidth();
		// The back arrow is placed as a square, using its measured width as its height too;
		// widthButton is reused as the left edge of the menu buttons.
		offset = (height - widthButton) / 2;
		backArrowButton.layout(0, offset, widthButton, offset + widthButton);

		int size = dayNightButton.getMeasuredHeight();
		offset = (height - size) / 2;
		// Menu buttons start after the back arrow plus spacing; questionListButton may be absent,
		// and then settings takes its place.
		int right = widthButton + spacing;
		if (questionListButton != null) {
			questionListButton.layout(right, offset, right + size, offset + size);
			right += size + spacing;
		}
		settingsButton.layout(right, offset, right + size, offset + size);
		right += size + spacing;
		dayNightButton.layout(right, offset, right + size, offset + size);
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		if (helpButton == null) {
			initViews();
		}

		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		Dimens dimens = Dimens.get(context);
		float density = dimens.scale;

		// Spacing is 4 dp, for example 8 px at density 2, and is halved later if the row does not
		// fit.
		spacing = (int)(4 * density);

		float scale = 1.0f;
		boolean compact = dimens.compact;
		if (compact) {
			scale = 0.95f;
		}
		final float defaultSize = 20 * density;
		textSize = defaultSize;
		if (compact) {
			// The compact text size is clamped between 20 and 24 dp. For example, with density 2
			// and height 140: 140 × 0.37 × 0.95 = 49.2, min(48, 49.2) = 48 and max(40, 48) = 48
			// px.
			textSize = Math.max(defaultSize, Math.min(4 * density + defaultSize, height * 0.37f * scale));
		}
		helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		helpButton.setTransformationMethod(null); // don't use all-caps
		helpButton.setTypeface(FontProvider.get(context).typeface);

		// The help button's width is left unspecified so that its text decides the width; its
		// height is the scaled row height.
		helpButton.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec((int)(height * scale), MeasureSpec.EXACTLY));
		backArrowButton.measure(
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		// Each menu button is the smaller of the scaled height and half the width left after the
		// help button, a height-wide arrow and 12 dp. For example, with width 1000, help 300,
		// height 100 and density 2: (1000 − 300 − 100 − 24) / 2 = 288, so the size is 95 in
		// compact mode.
		int menuButtonSize = (int)Math.min(
				height * scale,
				(width - helpButton.getMeasuredWidth() - height - 12 * density) / 2f);
		if (questionListButton != null) {
			questionListButton.measure(
					MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY));
		}
		dayNightButton.measure(
				MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY));
		settingsButton.measure(
				MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY));

		if (questionListButton != null) {
			int main_line_size = helpButton.getMeasuredWidth();
			int arrow_size = backArrowButton.getMeasuredWidth();
			int button_size = questionListButton.getMeasuredWidth();
			// The total counts three menu buttons, the help button and the arrow, with three gaps
			// added next.
			int buttons_width = button_size * 3 + main_line_size + arrow_size;
			int button_size_sum = buttons_width + 3 * spacing;
			float targetWidth = width * 0.9f;

			int arrowButtonSize;
			// In compact mode, large buttons whose row is wider than 90% of the width but still
			// fits are scaled by at least 0.91. For example, with width 1000 and a sum of 950: 900
			// / 950 ≈ 0.947.
			if (compact && button_size > 43 * density && button_size_sum < width
					&& button_size_sum > Math.max(1, targetWidth)) {
				// large buttons that nearly fill the line are shrunk slightly
				float divider = Math.max(0.91f, targetWidth / button_size_sum);
				arrowButtonSize = (int) (arrow_size * divider);
				menuButtonSize = (int) (divider * button_size);
			} else {
				// If the row already fits, the first measurement stands.
				if (button_size_sum < width) {
					setMeasuredDimension(width, height);
					return;
				}
				// not enough room: halve the spacing and shrink buttons and text
				spacing /= 2;
				int spacing_sum = spacing * 3;
				// The divider never goes below 0.92; any remaining overflow is handled by the
				// free_space check below.
				float divider = Math.max(0.92f, (float) (width - spacing_sum) / (buttons_width + spacing_sum));

				arrowButtonSize = (int) (arrow_size * divider);
				menuButtonSize = (int) (button_size * divider);
				// The help text shrinks by the same factor and is re-measured at its previous
				// measured height.
				textSize *= divider;

				helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				helpButton.measure(
						MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(helpButton.getMeasuredHeight(), MeasureSpec.EXACTLY));

				int free_space = width - helpButton.getMeasuredWidth() - 3 * spacing;
				// The floor of 1 keeps the ratio d positive when the help button takes the whole
				// width.
				if (free_space < 1) {
					free_space = 1;
				}

				int button_size_sum_changed = menuButtonSize * 3 + arrowButtonSize;
				// If the arrow plus three buttons still exceed the room beside the help button,
				// all of them are scaled in proportion to fit.
				if (button_size_sum_changed > free_space) {
					float d = (float) free_space / button_size_sum_changed;
					menuButtonSize = (int) (menuButtonSize * d);
					arrowButtonSize = (int) (d * arrowButtonSize);
				}
			}

			// Re-measures with the final sizes; all three menu buttons share one square size,
			// which is what onLayout expects.
			widthSpec = MeasureSpec.makeMeasureSpec(arrowButtonSize, MeasureSpec.EXACTLY);
			backArrowButton.measure(widthSpec, widthSpec);

			widthSpec = MeasureSpec.makeMeasureSpec(menuButtonSize, MeasureSpec.EXACTLY);
			questionListButton.measure(widthSpec, widthSpec);
			dayNightButton.measure(widthSpec, widthSpec);
			settingsButton.measure(widthSpec, widthSpec);
		}

		setMeasuredDimension(width, height);
	}
}
