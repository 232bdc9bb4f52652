/*
 * Shows a scrolling help container with a continue button under it, anchored to the bottom right.
 * onMeasure measures the button first, then the container at full width, and gives the scroll view
 * the smaller of the container height and a cap based on screen height. The measured height is the
 * scroll view plus the button plus a 32 scaled-pixel gap. Child lookup, and setting FontProvider
 * typefaces on the help texts and the button, happen only on the first call, because scrollView
 * then stays non-null.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.telbelix.adapters.Dimens;

import com.solmevel.telbelix.R;

import common.FontProvider;

public class InitialHelpLayout extends ViewGroup {

    public Dimens screenConfig = null;
    public ScrollView scrollView = null;
    public ViewGroup helpContainer = null;
    public AppCompatButton continueButton = null;

    public InitialHelpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenConfig = Dimens.get(context);
    }

    public final void findViews() {
        // Each text view is styled only if present in the inflated layout.
        if (scrollView == null) {
            scrollView = findViewById(R.id.help_container_scroll);
            helpContainer = findViewById(R.id.help_container);
            continueButton = findViewById(R.id.help_continue);

            FontProvider fProv = FontProvider.get(getContext());

            TextView zoomText = findViewById(R.id.help_zoom_text);
            if (zoomText != null) zoomText.setTypeface(fProv.textTypeface);
            TextView selectText = findViewById(R.id.help_select_text);
            if (selectText != null) selectText.setTypeface(fProv.textTypeface);
            TextView listText = findViewById(R.id.help_list_text);
            if (listText != null) listText.setTypeface(fProv.textTypeface);
            TextView fullKeyText = findViewById(R.id.help_full_key_text);
            if (fullKeyText != null) fullKeyText.setTypeface(fProv.textTypeface);
            AppCompatButton continueView = findViewById(R.id.help_continue);
            if (continueView != null) continueView.setTypeface(fProv.titleTypeface);
        }
    }

    @Override
    public final void onLayout(boolean b, int x1, int y1, int x2, int y2) {
        findViews();

        // scale turns the 32 and 240 constants into pixels.
        float dens = screenConfig.scale;
        int sWidth = scrollView.getMeasuredWidth();
        int sHeight = scrollView.getMeasuredHeight();
        scrollView.layout(0, 0, sWidth, sHeight);

        int buttonWidth = continueButton.getMeasuredWidth();
        int buttonHeight = continueButton.getMeasuredHeight();
        // The button's right edge is 32 scaled pixels inside the right bound, and its bottom is
        // flush with the bottom.
        int buttonX = (int) (x2 - x1 - buttonWidth - 32 * dens);
        int buttonY = y2 - y1 - buttonHeight;

        continueButton.layout(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findViews();

        float dens = screenConfig.scale;
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        // A loose cap of 2048 scaled pixels, used as AT_MOST for both the button and the
        // container.
        int hSpec = MeasureSpec.makeMeasureSpec((int) (2048 * dens), MeasureSpec.AT_MOST);
        continueButton.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                hSpec);

        // 93% of the screen height, less the gap and the button, with 240 scaled pixels as the
        // floor. With scale 2, screen 2000 and button 100 this gives 1860 - 64 - 100 = 1696.
        int maxScrollHeight = (int) Math.max(240 * dens, screenConfig.screenHeight * 0.93f
                - 32 * dens - continueButton.getMeasuredHeight());
        helpContainer.measure(wSpec, hSpec);
        // Short content gets its own height, and taller content scrolls inside the cap.
        hSpec = MeasureSpec.makeMeasureSpec(Math.min(
                helpContainer.getMeasuredHeight(), maxScrollHeight),
                MeasureSpec.EXACTLY);
        scrollView.measure(wSpec, hSpec);

        // The scroll view is at the top and the button at the bottom, so the 32 scaled pixels
        // leave a gap between them.
        setMeasuredDimension(measuredWidth, (int) (scrollView.getMeasuredHeight()
                + continueButton.getMeasuredHeight() + 32 * dens));
    }
}
