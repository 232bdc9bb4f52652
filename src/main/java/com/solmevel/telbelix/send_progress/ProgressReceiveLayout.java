/*
 * Lays out the receive page: a 60dp header at the top, then title, instruction, digit row and
 * keypad stacked in a block centred vertically in the space below. onMeasure derives each child's
 * size from one usable width, also limited by the height. It stores the spacing, which is half a
 * digit cell and is used by onLayout. Children are re-measured only when the size changes, and
 * onLayout must follow a measure pass.
 */
package com.solmevel.telbelix.send_progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

public class ProgressReceiveLayout extends ViewGroup
{
    public Dimens dimens = null;
    /**
     * The -1 sentinels force the first onMeasure to measure the children.
     */
    public int width = -1;
    public int height = -1;

    public View headerView = null;
    public TextView titleView = null;
    public TextView instructionView = null;
    public View digitRowView = null;
    public View keyInputView = null;
    public int spacing = 0;

    public ProgressReceiveLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dimens = Dimens.get(context);
    }

    /* Grows linearly up to 550dp and more slowly beyond that. */
    public static float scaledWidth(final int w, final float density)
    {
        // At density 2 the threshold is 1100 px. An input of 1000 gives 850, and 1600 gives 0.85 *
        // (1100 + 500^0.815 ≈ 158) = 0.85 * 1258 ≈ 1069.
        final int threshold = (int) (550.0f * density);
        return 0.85f * (int)(java.lang.Math.min(w, threshold) + java.lang.Math.pow(java.lang.Math.max(0, w - threshold), 0.815f));
    }

    public final void initViews()
    {
        if (headerView != null) return;
        headerView = findViewById(R.id.prog_get_header);
        titleView = findViewById(R.id.prog_get_title);
        instructionView = findViewById(R.id.prog_get_instr);
        digitRowView = findViewById(R.id.prog_get_dig_row);
        keyInputView = findViewById(R.id.prog_get_keys);

        FontProvider fonts = FontProvider.get(getContext());
        titleView.setTypeface(fonts.titleTypeface);
        instructionView.setTypeface(fonts.textTypeface);
    }

    @Override public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        initViews();
        float density = dimens.scale;
        int offset;
        int width = right - left;
        int headerH = headerView.getMeasuredHeight();
        headerView.layout(0, 0, width, headerH);
        // Three spacings are counted, but the actual gaps are spacing minus 12dp, spacing and
        // spacing. The leftover therefore lands 12dp below the block.
        int curTop = 3 * spacing;
        curTop += titleView.getMeasuredHeight();
        curTop += instructionView.getMeasuredHeight();
        curTop += digitRowView.getMeasuredHeight();
        curTop += keyInputView.getMeasuredHeight();
        // Not clamped at zero, so content taller than the space moves the block upward.
        int freeSpace = bottom - top - headerH - curTop;

        curTop = headerH + (int) (0.5f * freeSpace);
        width = titleView.getMeasuredWidth();
        offset = (right - left - width) / 2;
        titleView.layout(offset, curTop, offset + width, curTop + titleView.getMeasuredHeight());
        curTop += titleView.getMeasuredHeight() + spacing - (int)(12.0f * density);
        // Reuses the title's offset, since both texts are measured to the same width.
        instructionView.layout(offset, curTop, offset + width, curTop + instructionView.getMeasuredHeight());
        curTop += instructionView.getMeasuredHeight() + spacing;
        width = digitRowView.getMeasuredWidth();
        offset = (right - left - width) / 2;
        digitRowView.layout(offset, curTop, offset + width, curTop + digitRowView.getMeasuredHeight());
        curTop += digitRowView.getMeasuredHeight() + spacing;
        width = keyInputView.getMeasuredWidth();
        offset = (right - left - width) / 2;
        keyInputView.layout(offset, curTop, offset + width, curTop + keyInputView.getMeasuredHeight());
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        initViews();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if ((this.width != width) || (this.height != height)) {
            this.width = width;
            this.height = height;
            float density = dimens.scale;
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(60.0f * density), MeasureSpec.EXACTLY));
            // Limits the width to 82.5% of the height below the header so the keypad fits on wide
            // screens. For example, at density 2 on 1080x2000, min(1080, 1551) = 1080.
            int availableWidth = java.lang.Math.min(width, (int)((height - headerView.getMeasuredHeight()) * 0.825f));
            // Grows linearly to 500dp, then by the excess to the power 0.8. In the example, 1000 +
            // 80^0.8 ≈ 1033.
            int textsAreaWidth = (int)(java.lang.Math.min(availableWidth, (int)(500.0f * density)) +
                            java.lang.Math.pow(java.lang.Math.max(0, availableWidth - (int)(500.0f * density)), 0.8f));
            titleView.measure(MeasureSpec.makeMeasureSpec(textsAreaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            instructionView.measure(MeasureSpec.makeMeasureSpec(textsAreaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // In the example, scaledWidth gives 918, so the row is 872 px, each cell is 145 px,
            // the spacing is 72 px and the keypad is 918x642.
            float  inputFieldWidth = 0.95f * scaledWidth(availableWidth, density);
            float   digitFieldWidth= inputFieldWidth / 6.0f;
            float keyboardWidth = scaledWidth(availableWidth,density);
            spacing = (int)(digitFieldWidth/2.0f);
            // The row is exactly one cell tall, so its six cells are square.
            digitRowView.measure(MeasureSpec.makeMeasureSpec((int)inputFieldWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)digitFieldWidth, MeasureSpec.EXACTLY));
            keyInputView.measure(MeasureSpec.makeMeasureSpec((int)keyboardWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(0.7f * keyboardWidth), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(this.width, this.height);
    }
}
