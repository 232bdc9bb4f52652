/*
 * Wraps one TextView child and draws a theme-colored line under it. The child is found by scanning
 * the children the first time measure, layout or draw needs it. It is measured bottomInset shorter
 * than this view, so the line, drawn at the child's measured height, sits bottomInset above the
 * bottom edge. Layout still gives the child this view's full size.
 */
package com.solmevel.telbelix.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

public class UnderlinedTextView extends ViewGroup {
    public TextView textView = null;
    public final Paint linePaint = new Paint();
    /**
     * Pixels taken from the child's measured height; the underline moves up by the same amount.
     */
    public int bottomInset = 0;

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip onDraw by default; without this the line would never appear.
        setWillNotDraw(false);

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        theme.resolveAttribute(R.attr.swSideQuestionUnansweredColor, typedValue, true);
        linePaint.setColor(typedValue.data);
        // Stroke is 2 * scale pixels wide.
        linePaint.setStrokeWidth(2 * Dimens.get(getContext()).scale);
    }

    public final void findTextView() {
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; ++i) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // No break, so if several children are TextViews the last one is used.
                textView = (TextView) child;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textView == null) {
            findTextView();
        }

        // Uses the measured height, which excludes bottomInset, not the full laid-out height.
        float yTextViewBottom = textView.getMeasuredHeight();
        canvas.drawLine(0, yTextViewBottom, textView.getMeasuredWidth(), yTextViewBottom, linePaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (textView == null) {
            findTextView();
        }

        textView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        if (textView == null) {
            findTextView();
        }

        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // Width may shrink to the text, but height is fixed at the spec height minus bottomInset.
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                         MeasureSpec.makeMeasureSpec(height - bottomInset, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }
}
