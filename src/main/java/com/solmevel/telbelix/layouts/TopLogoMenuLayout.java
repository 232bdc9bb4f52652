/*
 * Builds a header bar with a centred logo and, depending on the view's id, a navigation icon at
 * the left covered by a larger invisible touch target. In menu mode there is also a settings icon
 * at the right. The constructor picks navMode and creates every child in code. onMeasure and
 * onLayout branch on the same mode to size and place those children.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import widget.ToolbarIconView;

public class TopLogoMenuLayout extends ViewGroup {
	public ToolbarIconView logoView = null;
	public ToolbarIconView navIconView = null;
	public Dimens dimens = null;
	public View touchView = null;
	public View settingsButton = null;
	/**
	 * 0 shows only the logo, 1 shows the menu icon plus settings, and any other value shows a back
	 * arrow; the default is 2.
	 */
	public int navMode = 2;

	public TopLogoMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The id is read during construction, so only the id given in the layout attributes
		// decides the mode.
		int id = getId();
		if (id == R.id.start_header) {
			navMode = 1;
		}
		if (id == R.id.mcp_ads_header ||
				id == R.id.mcp_tos_header ||
				id == R.id.mcp_root_background ||
				id == R.id.ep_class_cast_header) {
			navMode = 0;
		}
		dimens = Dimens.get(context);

		logoView = createIcon(context, R.drawable.logo_white);
		switch (navMode) {
			case 0:
				break;
			case 1:
			default:
				// Every mode except 0 and 1 reaches this branch and gets the back arrow with the
				// back-button description.
				navIconView = createIcon(context, navMode == 1 ? R.drawable.menu_icon : R.drawable.back_arrow_white);
				int stringId = navMode == 1 ? R.string.cd_menu : R.string.cd_back_button;
				// The clickable, focusable touch view carries the accessibility description, while
				// the icons created by createIcon are hidden from accessibility.
				touchView = new View(context);
				touchView.setClickable(true);
				touchView.setFocusable(true);
				touchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				touchView.setContentDescription(getResources().getString(stringId));
				addView(touchView);
				if (navMode == 1) {
					// the settings button at the right, bound by StartPage
					settingsButton = createIcon(context, R.drawable.settings_icon);
					settingsButton.setClickable(true);
					settingsButton.setContentDescription(getResources().getString(R.string.cd_settings));
				}
				break;
		}
	}

	/**
	 * Creates a decorative icon, adds it as a child and hides it from accessibility.
	 */
	public final ToolbarIconView createIcon(Context context, @DrawableRes int drawableResId) {
		ToolbarIconView view = new ToolbarIconView(context);
		view.setImageResource(drawableResId);
		view.setContentDescription(null);
		view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		addView(view);
		return view;
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		float density = dimens.scale;

		int width = logoView.getMeasuredWidth();
		int h = logoView.getMeasuredHeight();
		// The logo is centred both horizontally and vertically.
		int left = (r - l - width) / 2;
		int top = (height - h) / 2;
		logoView.layout(left, top, left + width, top + h);

		switch (navMode) {
			case 0:
				break;
			case 1:
			default:
				width = navIconView.getMeasuredWidth();
				h = width;
				// The navigation icon is inset 20 dp in menu mode and 16 dp otherwise; the
				// settings icon mirrors that inset from the right edge.
				left = (int)(density * (navMode == 1 ? 20 : 16));
				top = (height - h) / 2;
				navIconView.layout(left, top, left + width, top + h);
				if (settingsButton != null) settingsButton.layout(r - l - left - width, top, r - l - left, top + h);

				// the touch area is centered on the navigation icon
				View myView = touchView;
				width = myView.getMeasuredWidth();
				h = myView.getMeasuredHeight();
				// The touch area is centred horizontally on the icon's laid-out bounds, which is
				// why the icon must be laid out first.
				left = (navIconView.getRight() + navIconView.getLeft() - width) / 2;
				top = (height - h) / 2;
				myView.layout(left, top, left + width, top + h);
				break;
		}
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		Resources res = getResources();
		float density = dimens.scale;

		float logoHeight = res.getDimension(R.dimen.start_window_logo_size);
		// The logo is five times as wide as it is high. When the width minus 136 dp is positive
		// but narrower than the logo, the logo shrinks by at most 15%. For example, with density
		// 2, width 500 and height 60: 228 / 300 = 0.76, raised to 0.85, gives 255 × 51.
		float logoWidth = logoHeight * 5;
		float freeSpace = width - density * 136;
		if (freeSpace > 0 && freeSpace < logoWidth) {
			float scale = Math.max(0.85f, freeSpace / logoWidth);
			logoWidth *= scale;
			logoHeight *= scale;
		}
		int w = MeasureSpec.makeMeasureSpec((int)logoWidth, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec((int)logoHeight, MeasureSpec.EXACTLY);
		logoView.measure(w, h);

		switch (navMode) {
			case 0:
				break;
			case 1:
			default:
				// The navigation and settings icons are 32 dp squares.
				int navSize = (int)(32 * density);
				w = MeasureSpec.makeMeasureSpec(navSize, MeasureSpec.EXACTLY);
				h = MeasureSpec.makeMeasureSpec(navSize, MeasureSpec.EXACTLY);
				navIconView.measure(w, h);
				if (settingsButton != null) settingsButton.measure(w, h);

				View myView = navIconView;
				w = (int)(navIconView.getMeasuredWidth() + 16 * density);
				// The touch target is 16 dp larger than the icon on each axis (48 dp here), with
				// its height capped at 60 dp.
				h = Math.min((int)(60 * density), (int)(myView.getMeasuredHeight() + 16 * density));
				w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
				h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
				touchView.measure(w, h);
				break;
		}

		setMeasuredDimension(width, height);
	}
}
