/*
 * Lays out a send-progress screen as a custom ViewGroup. A header sits at the top and a centered
 * button near the bottom, with the title, digit row and instructions block centered vertically in
 * the space between. onMeasure and onLayout both call setupViews first; it looks up the five
 * children once and fills the instructions with two numbered steps. onMeasure sizes the children
 * and sets the shared spacing only when the available size changes. onLayout then places the
 * children from their measured sizes and that spacing.
 */
package com.solmevel.telbelix.send_progress;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import progressdialog.TextLeadingSpan;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

public class ProgressSendLayout extends ViewGroup {
    public Dimens dimens = null;
    /**
     * -1 never equals a MeasureSpec size, so the first onMeasure always runs the full measuring
     * pass.
     */
    public int lastWidth = -1, lastHeight = -1;

    public View header = null;
    public TextView title = null, instructions = null;
    public View digits = null, pageGenKey = null;
    /**
     * Set in onMeasure to 14 * scale and read by onLayout, so it stays 0 until the first measure.
     */
    public int spacing = 0;

    public ProgressSendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimens = Dimens.get(context);
    }

    public final void setupViews() {
        // header doubles as the done flag, so repeated calls from onMeasure and onLayout skip the
        // lookups and the text rebuild.
        if (header != null) {
            return;
        }

        header = findViewById(R.id.prog_send_header);
        title = findViewById(R.id.prog_send_title);
        instructions = findViewById(R.id.prog_send_instr);
        digits = findViewById(R.id.prog_send_digits);
        pageGenKey = findViewById(R.id.prog_page_gen_key);

        // Apply fonts to labels
        FontProvider fonts = FontProvider.get(getContext());
        title.setTypeface(fonts.titleTypeface);
        instructions.setTypeface(fonts.textTypeface);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // One span shrinks the blank-line pair between the steps to 40% size, giving a small gap
        // instead of two full empty lines.
        RelativeSizeSpan scaleNewline = new RelativeSizeSpan(0.4f);
        // Width reserved for the "1." and "2." labels; with scale 2 this is 48 px.
        int numberWidth = (int) (24 * dimens.scale);

        String textStep1 = getResources().getString(R.string.sw_prog_send_step1);
        TextLeadingSpan indentStep1 = new TextLeadingSpan("1.", numberWidth);
        // currStart marks where the appended step begins, so the span covers only that step's
        // text.
        int currStart = sb.length();
        sb.append(textStep1);
        sb.setSpan(indentStep1, currStart, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        currStart = sb.length();
        sb.append("\n\n");
        sb.setSpan(scaleNewline, currStart, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String textStep2 = getResources().getString(R.string.sw_prog_send_step2);
        TextLeadingSpan indentStep2 = new TextLeadingSpan("2.", numberWidth);
        currStart = sb.length();
        sb.append(textStep2);
        sb.setSpan(indentStep2, currStart, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        instructions.setText(sb);
        // Instructions may be measured shorter than their text (AT_MOST height), so they scroll
        // instead of being cut off.
        instructions.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        setupViews();
        float screenScale = this.dimens.scale;
        int width = right - left;
        int height = bottom - top;

        int headerHeight = header.getMeasuredHeight();
        header.layout(0, 0, width, headerHeight);

        int widthButton = pageGenKey.getMeasuredWidth();
        int heightButton = pageGenKey.getMeasuredHeight();
        int buttonLeft = (width - widthButton) / 2;
        // The button's bottom edge sits 32 * scale above the bottom of this view.
        pageGenKey.layout(buttonLeft, height - (int) (32 * screenScale) - heightButton,
                          buttonLeft + widthButton, height - (int) (32 * screenScale));

        // 2.5 spacings are the 1.5 between title and digits plus the 1 between digits and
        // instructions.
        int contentHeight = (int) (2.5f * spacing) + title.getMeasuredHeight()
                + instructions.getMeasuredHeight() + digits.getMeasuredHeight();
        // The space left between header and button, minus one more spacing, is split so half goes
        // above the title. Example: header 120, button top 1000, spacing 28, content 600 gives
        // free 252 and titleTop 246.
        int freeHeight = pageGenKey.getTop() - headerHeight - spacing - contentHeight;
        int titleTop = headerHeight + freeHeight / 2;

        int widthTitle = title.getMeasuredWidth();
        int heightTitle = title.getMeasuredHeight();
        int leftTitle = (width - widthTitle) / 2;
        title.layout(leftTitle, titleTop, leftTitle + widthTitle, titleTop + heightTitle);

        // Places the digit row
        int digitsTop = titleTop + heightTitle + (int) (1.5f * spacing);
        int digitsWidth = digits.getMeasuredWidth();
        int digitsHeight = digits.getMeasuredHeight();
        int digitsLeft = (width - digitsWidth) / 2;

        digits.layout(digitsLeft, digitsTop, digitsLeft + digitsWidth,
                      digitsTop + digitsHeight);

        int instructionsTop = digitsTop + digitsHeight + spacing;
        int instructionsWidth = instructions.getMeasuredWidth();
        int instructionsHeight = instructions.getMeasuredHeight();
        int instructionsLeft = (width - instructionsWidth) / 2;
        instructions.layout(instructionsLeft, instructionsTop, instructionsLeft + instructionsWidth,
                            instructionsTop + instructionsHeight);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        setupViews();
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // Children keep their previous measured sizes when the size is unchanged, so this pass is
        // skipped.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;

            float screenScale = this.dimens.scale;
            spacing = (int) (14 * screenScale);

            int headerHeight = (int) (60 * screenScale);
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                           MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));

            // Smaller of the full width and 85% of the height below the header.
            int maxCellDimen = Math.min(width, (int) ((height - header.getMeasuredHeight()) * 0.85f));

            // Digit row width is 95% of ProgressReceiveLayout.scaledWidth's result; its height is
            // a sixth of that width.
            float digitsWidth = ProgressReceiveLayout.scaledWidth(maxCellDimen, screenScale) * 0.95f;
            int digitsHeight = (int) (digitsWidth / 6);
            digits.measure(MeasureSpec.makeMeasureSpec((int) digitsWidth, MeasureSpec.EXACTLY),
                           MeasureSpec.makeMeasureSpec(digitsHeight, MeasureSpec.EXACTLY));

            // At 550 * scale or wider, the button loses 8 * scale on each side; narrower screens
            // give it the full width.
            int maxAvailableWidth = width >= 550 * screenScale ? (int) (width - 16 * screenScale)
                                                               : width;
            pageGenKey.measure(MeasureSpec.makeMeasureSpec(maxAvailableWidth, MeasureSpec.EXACTLY),
                               MeasureSpec.makeMeasureSpec((int) (70 * screenScale),
                                                           MeasureSpec.AT_MOST));

            int widthCellArea = (int) Math.min(maxCellDimen, 550 * screenScale);

            // Beyond 550 * scale, the extra size is added only to the power 0.8, so the title
            // widens slowly. Example at scale 1, maxCellDimen 800: 550 + (int) 250^0.8 ≈ 550 + 82
            // = 632.
            int titleWidthConstraint = widthCellArea + (int) (Math.pow(Math.max(0, maxCellDimen - (int) (550 * screenScale)), 0.8f));
            title.measure(MeasureSpec.makeMeasureSpec(titleWidthConstraint, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

            // Sums every height except the instructions: bottom margin, digits, 6.5 spacings,
            // header, title and button.
            int usedHeight = (int) (32 * screenScale) + digitsHeight + (int) (6.5f * spacing)
                    + header.getMeasuredHeight() + title.getMeasuredHeight()
                    + pageGenKey.getMeasuredHeight();
            // Instructions may take all remaining height, but are never capped below a fifth of
            // the view height.
            int instructionsMaxHeight = Math.max(height / 5, height - usedHeight);
            instructions.measure(MeasureSpec.makeMeasureSpec(titleWidthConstraint,
                                                             MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(instructionsMaxHeight,
                                                             MeasureSpec.AT_MOST));
        }

        // Reports the spec sizes whatever the spec modes are.
        setMeasuredDimension(width, height);
    }
}
