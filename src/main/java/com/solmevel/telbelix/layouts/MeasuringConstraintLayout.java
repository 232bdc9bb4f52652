/*
 * A ConstraintLayout that runs two steps before its normal measure. It writes its spec size into
 * Dimens, except in the instance with the no-update id. In landscape it moves two guidelines
 * inward, so content between them spans AppUtils.landscapeWidth.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.telbelix.adapters.Dimens;

import com.solmevel.telbelix.R;

import util.AppUtils;

public class MeasuringConstraintLayout extends ConstraintLayout {

    public boolean updatesScreenSize = false;

    public MeasuringConstraintLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Only the instance with id alvolia_stats_NO_UPDATE_SCREEN_SIZE skips updating Dimens.
        // The id comes from the layout attributes.
        updatesScreenSize =
                getId() != R.id.alvolia_stats_NO_UPDATE_SCREEN_SIZE;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        Context context = getContext();
        Dimens dim = Dimens.get(context);

        if (updatesScreenSize) {
            dim.update(context, width, height);
        }

        if (width > height) {
            Guideline leftGuideline = findViewById(R.id.mcl_left_guideline);
            Guideline rightGuideline = findViewById(R.id.mcl_right_guideline);
            if (leftGuideline != null && rightGuideline != null) {
                // Equal margins centre the landscape width. Width 2000 with landscape width 1200
                // gives 400 on each side.
                int margin = (width - AppUtils.landscapeWidth(dim)) / 2;
                leftGuideline.setGuidelineBegin(margin);
                rightGuideline.setGuidelineEnd(margin);
            }
        }

        // Runs last, so the constraint solver sees the moved guidelines.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
