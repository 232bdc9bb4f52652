/*
 * Lays out a crash screen with a fixed 60dp header, a centred image, three text blocks and a
 * contact line pinned to the bottom. The child views are looked up by id on the first measure or
 * layout pass, and their fonts and the styled link text are set at that point. onMeasure stores
 * the size, and re-measures children only when that size changes, using larger text on screens
 * wider than 550dp. onLayout reads those stored sizes, so it depends on a prior measure pass. It
 * stacks the children and gives 20% of the leftover height above the image and 25% below it.
 */
package com.solmevel.telbelix.low_freq_crashes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

public class ErrorPageLayout extends ViewGroup
{
    public View header = null;
    public ImageView mainImage = null;
    public TextView somethingWrongText = null;
    public TextView pleaseRestartText = null;
    public TextView restartInstructionsText = null;
    public TextView contactUsText = null;

    /**
     * Fetched once per instance, when the fields are initialised. onMeasure refreshes it on every
     * pass.
     */
    public final Dimens dimens = Dimens.get(getContext());
    /**
     * The -1 sentinels make the first onMeasure always see a changed size and measure the
     * children.
     */
    public int width = -1;
    public int height = -1;

    /* Resource ID for the string that shall be displayed in the restart instruction on the error page. */
    public int linkStringId = R.string.txtInstructionsLink;

    public ErrorPageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void initViews()
    {
        // A non-null header means the lookup has already run, so onMeasure and onLayout can both
        // call this on every pass.
        if (header != null) return;
        header = findViewById(R.id.ep_class_cast_header);
        mainImage = findViewById(R.id.ep_main_image);
        somethingWrongText = findViewById(R.id.ep_something_wrong);
        pleaseRestartText = findViewById(R.id.ep_please_restart);
        restartInstructionsText = findViewById(R.id.ep_restart_instructions);
        contactUsText = findViewById(R.id.ep_contact_us);

        FontProvider fonts = FontProvider.get(getContext());
        somethingWrongText.setTypeface(fonts.titleTypeface);
        pleaseRestartText.setTypeface(fonts.textTypeface);
        restartInstructionsText.setTypeface(fonts.textTypeface);
        contactUsText.setTypeface(fonts.titleTypeface);
        contactUsText.setPaintFlags(contactUsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        /* Colour and underline the link; all but the official link skip two characters on each side. */
        final int startColoredTextPos = ((linkStringId != R.string.txtOfficialLink) ? 2 : 0);
        String targetString = getResources().getString(linkStringId);
        SpannableString spanString = new SpannableString(targetString);
        // Both spans cover the same range, giving opaque blue underlined text.
        spanString.setSpan(new ForegroundColorSpan(Color.argb(255, 0, 122, 255)),
                           startColoredTextPos, targetString.length() - startColoredTextPos,
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(),
                           startColoredTextPos, targetString.length() - startColoredTextPos,
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        restartInstructionsText.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    @Override public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        initViews();
        int height = bottom - top;
        int headerH = header.getMeasuredHeight();
        int imageH = mainImage.getMeasuredHeight();
        int somethingWrongH = somethingWrongText.getMeasuredHeight();
        int pleaseRestartH = pleaseRestartText.getMeasuredHeight();
        int restartInstructionsH = restartInstructionsText.getMeasuredHeight();
        // Includes a 16dp gap above the contact line, because that line is placed flush with the
        // bottom edge.
        int contactUsH = contactUsText.getMeasuredHeight() + (int) (dimens.scale * 16.0f);

        // The extra 16dp is the gap below somethingWrongText. Clamping at zero stops the blocks
        // from overlapping on short screens. For example, height 1000, children 700 and scale 2
        // give 1000 - 700 - 32 = 268 px.
        int freeSpace = Math.max(0, this.height - headerH - imageH - somethingWrongH - pleaseRestartH - restartInstructionsH - contactUsH - (int) (dimens.scale * 16.0f));

        header.layout(left, 0, right, headerH);

        // With 268 px of free space, the image starts 53 px below the header, and the next text
        // starts 67 px below the image.
        int curTop = headerH + (int) (freeSpace * 0.20f);
        int width = mainImage.getMeasuredWidth();
        // Centres horizontally using the width stored by onMeasure, shifted by the left edge.
        int offset = (this.width - width) / 2 + left;
        mainImage.layout(offset, curTop, offset + width, curTop + imageH);

        curTop += imageH + (int) (freeSpace * 0.25f);
        somethingWrongText.layout(left, curTop, right, curTop + somethingWrongH);

        curTop += somethingWrongH + (int) (dimens.scale * 16.0f);
        width = pleaseRestartText.getMeasuredWidth();
        offset = (this.width - width) / 2 + left;
        pleaseRestartText.layout(offset, curTop, offset + width, curTop + pleaseRestartH);
        curTop += pleaseRestartH;
        restartInstructionsText.layout(left, curTop, right, curTop + restartInstructionsH);

        // Uses the height passed to this pass rather than the stored field, so the contact line
        // sits at the bottom of the current bounds.
        contactUsText.layout(left, height - contactUsH, right, height);
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        initViews();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Runs on every measure pass, before the size check, with the size stored by the previous
        // pass (-1 on the first pass).
        dimens.update(getContext(), this.width, this.height);
        // When the size is unchanged, the children keep their earlier measurements.
        if ((this.width != width) || (this.height != height)) {
            this.width = width;
            this.height = height;

            boolean largeScreen = false;
            // For example, at scale 2 the large-text branch starts above 1100 px.
            if (width > 550.0f * dimens.scale) {
                largeScreen = true;
                somethingWrongText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0f);
                pleaseRestartText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
                restartInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
            }
            header.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (60.0f * dimens.scale), MeasureSpec.EXACTLY));

            // The image keeps a 640:233 aspect ratio. For example, a 1000 px layout gives an 800
            // px image that is 291 px tall.
            width = (int) (this.width * ((largeScreen) ? 0.7f : 0.8f));
            mainImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width * 233.0f / 640.0f), MeasureSpec.EXACTLY));

            contactUsText.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.AT_MOST));
            somethingWrongText.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.AT_MOST));
            // Capped at 525dp, so this text can be narrower than the layout, which is why onLayout
            // centres it.
            pleaseRestartText.measure(MeasureSpec.makeMeasureSpec(Math.min(this.width, (int) (dimens.scale * 525.0f)), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.AT_MOST));
            restartInstructionsText.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(this.width, this.height);
    }
}
