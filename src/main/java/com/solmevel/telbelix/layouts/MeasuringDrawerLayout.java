/*
 * A DrawerLayout that writes its spec size into Dimens on every measure, before the normal
 * measure.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;

import app.telbelix.adapters.Dimens;

import androidx.drawerlayout.widget.DrawerLayout;

public class MeasuringDrawerLayout extends DrawerLayout {

    public MeasuringDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        Context context = getContext();
        Dimens dim = Dimens.get(context);
        // Updating before super.onMeasure means the children measured there read sizes for this
        // pass.
        dim.update(context, w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
