/*
 * Sizes and positions the children of a game-end screen in two passes. onMeasure picks button,
 * icon and text sizes from the effective width and the height, then measures only the children the
 * current layoutMode uses. onLayout stacks those children top to bottom, centred, and shares the
 * leftover height among the gaps. Measurement is cached in lastWidth and lastHeight, so setContent
 * clears lastWidth to force a fresh pass after it changes mode or text. findViews resolves the
 * children on first use, from whichever of setContent, onMeasure or onLayout runs first, so the
 * children must already be inflated inside this view.
 */
package com.solmevel.telbelix.layouts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevel.telbelix.R;

import app.telbelix.adapters.Dimens;

import common.FontProvider;

import util.AppUtils;

/**
 * Three arrangements chosen by layoutMode: 2, 3, and any other value. Children are found by id on
 * first use. They are re-measured when the effective size changes or setContent runs.
 */
public class GameEndLayout extends ViewGroup {
    /**
     * The default of 1 falls into the catch-all branch of onMeasure and onLayout, and setContent
     * fills the image and texts only for this mode.
     */
    public int layoutMode = 1;
    /**
     * Holds the effective width from the last re-measure, which in landscape comes from
     * AppUtils.landscapeWidth rather than the raw spec size. A value of -1 forces the next
     * onMeasure to re-measure.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;

    public ImageView shareIcon = null;
    public ImageView closeIcon = null;
    public ImageView mainImage = null;
    public TextView levelMessage = null;
    public Button continueButton = null;
    public TextView contactUsLink = null;
    public ImageView illustration = null;
    public TextView descriptionText = null;
    public ImageView trophyImage = null;
    public ImageView bannerImage = null;
    public TextView firstText = null;
    public TextView appTitle = null;

    /**
     * onMeasure sets these together from the width bucket. Only the catch-all mode reads
     * headerHeight, while iconSize and iconMargin also drive layoutTopIcons and the offset of the
     * message in mode 2.
     */
    public int headerHeight;
    public int iconSize;
    public int iconMargin;
    public int buttonWidth;
    public int buttonHeight;

    public final Dimens dimens;

    public GameEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimens = Dimens.get(getContext());
    }

    /**
     * illustration and trophyImage are aliases of mainImage, and firstText is an alias of
     * descriptionText, so measuring or laying out one name of a pair moves the same view. Each
     * mode uses only one name from each pair.
     */
    public final void findViews() {
        shareIcon = findViewById(R.id.game_end_share);
        closeIcon = findViewById(R.id.game_end_close);
        mainImage = findViewById(R.id.game_end_main_image);
        levelMessage = findViewById(R.id.game_end_level_message);
        continueButton = findViewById(R.id.game_end_button);
        contactUsLink = findViewById(R.id.game_end_contact_us);

        illustration = mainImage;
        descriptionText = findViewById(R.id.game_end_long_text);

        trophyImage = mainImage;
        firstText = descriptionText;
        appTitle = findViewById(R.id.game_end_app_title);
        bannerImage = findViewById(R.id.game_end_helper_image);
    }

    /**
     * Both icons get the same exact square size, so layoutTopIcons places them by iconSize rather
     * than by their measured sizes.
     */
    public final void measureTopIcons() {
        shareIcon.measure(
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
        );
        closeIcon.measure(
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
        );
    }

    public final void measureLevelMessage(int width, boolean landscape) {
        // Starts from a size between 0.45*width/4 and the smaller of 48*scale and 0.7*width/4.
        // Example: width 1080 and scale 3 give max(121.5, min(144, 189)) = 144 px.
        final float msgBase = 0.45f * width;
        float msgTextSize = Math.max(
                msgBase / 4,
                Math.min((int) (48 * dimens.scale), (0.7f * width) / 4)
        );

        // Estimates the rendered width as 0.542 times the size per character, then scales the size
        // down to fit 78% of the width, which can take it below the lower bound above. Example: 12
        // characters at 144 px estimate 936.6 against a limit of 842.4, so the size becomes about
        // 129.5.
        final float estimatedWidth = levelMessage.getText().length() * 0.542f * msgTextSize;
        if (estimatedWidth > width * 0.78f) {
            msgTextSize *= (width * 0.78f) / estimatedWidth;
        }

        // The narrow cap and the landscape factor run after the fit, so each of them can only
        // lower the size further.
        if (isNarrow()) {
            msgTextSize = Math.min(msgTextSize, 36 * dimens.scale);
        }
        if (landscape) msgTextSize *= 0.9f;
        
        levelMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSize);
        // The width is exact, so onLayout centres a box that spans the full width. The height may
        // grow only up to 128*scale, however far the text wraps.
        levelMessage.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (128 * dimens.scale), MeasureSpec.AT_MOST)
        );
    }

    /**
     * The link takes its content size up to the full width and 52*scale high, and onLayout centres
     * it by that measured width.
     */
    public final void measureContactUs(int width) {
        contactUsLink.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec((int) (52 * dimens.scale), MeasureSpec.AT_MOST)
        );
    }

    /**
     * Reads lastWidth rather than the current spec, so it reflects the last re-measure. While
     * lastWidth is -1 it returns true.
     */
    public final boolean isNarrow() {
        return lastWidth / dimens.scale < 330;
    }

    public final void layoutTopIcons(int width) {
        int shareLeft = (int) (iconMargin * 1.2f);
        shareIcon.layout(shareLeft, iconMargin, shareLeft + iconSize, iconMargin + iconSize);
        // The close icon mirrors the share icon's inset from the right edge. Example: width 1080,
        // iconMargin 24 and iconSize 108 give share left 28 and close left 1080 - 28 - 108 = 944.
        int closeLeft = width - shareLeft - iconSize;
        closeIcon.layout(closeLeft, iconMargin, closeLeft + iconSize, iconMargin + iconSize);
    }

    /**
     * Can run before the view has ever been measured, so it resolves the children itself before
     * touching them.
     */
    public final void setContent(int mode, String txt) {
        layoutMode = mode;
        // The new mode's children and the new text size are measured on the next pass.
        lastWidth = -1;
        requestLayout();

        if (shareIcon == null)
            findViews();

        FontProvider fontProvider = FontProvider.get(getContext());
        Typeface tf = fontProvider.textTypeface;

        levelMessage.setTypeface(tf);
        continueButton.setTypeface(tf);
        contactUsLink.setTypeface(tf);
        levelMessage.setText(txt);
        // ORing in the flag keeps the other paint flags and leaves repeated calls with the same
        // result.
        contactUsLink.setPaintFlags(contactUsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Other modes keep whatever image and button and link texts their children already hold,
        // and only the message, fonts and underline are set for them.
        if (layoutMode == 1) {
            mainImage.setImageResource(R.drawable.cup);
            continueButton.setText(R.string.txtRegEndContinue);
            contactUsLink.setText(R.string.txtRegEndContactUs);
        }
    }

    /**
     * Every position uses the sizes measured in onMeasure. Each child's top is taken from an
     * earlier child's getBottom, so the calls must stay in top-to-bottom order.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (shareIcon == null) findViews();

        if (layoutMode == 2) {
            int w = r - l;
            layoutTopIcons(w);
            int msgTop = iconMargin + iconSize + (int) (16 * dimens.scale);

            int y = msgTop + levelMessage.getMeasuredHeight() + illustration.getMeasuredHeight() + descriptionText.getMeasuredHeight();
            int buttonW = continueButton.getMeasuredWidth();
            int buttonH = continueButton.getMeasuredHeight();
            int contactW = contactUsLink.getMeasuredWidth();
            int contactH = contactUsLink.getMeasuredHeight();

            // Slack under an estimated column with a 16*scale gap, after reserving 52*scale, the
            // link and the button, floored at 0. The spacer is 35% of the slack divided by 2.5,
            // and it then replaces that 16*scale gap. Example: slack 1000 gives 350 / 2.5 = 140.
            float freeSpace = Math.max(0, (b - t) - y - 52 * dimens.scale - contactH - buttonH);
            int spacer = (int) ((int) (freeSpace * 0.35f) / 2.5f);

            msgTop = iconMargin + iconSize + spacer;
            int msgW = levelMessage.getMeasuredWidth();
            int msgH = levelMessage.getMeasuredHeight();
            levelMessage.layout((w - msgW) / 2, msgTop, (w - msgW) / 2 + msgW, msgTop + msgH);

            int illusW = illustration.getMeasuredWidth();
            int illusH = illustration.getMeasuredHeight();
            int descH = descriptionText.getMeasuredHeight();
            int descW = descriptionText.getMeasuredWidth();
            
            // The slack is worked out again from the message's real bottom, and the illustration
            // sits 20% of it below the message but never closer than 16*scale.
            freeSpace = Math.max(0, ((b - t) - levelMessage.getBottom() - illusH - descH - contactH - buttonH - (int)(52 * dimens.scale)));
            int illusTop = levelMessage.getBottom() + (int) Math.max(16 * dimens.scale, (freeSpace * 0.20f));
            illustration.layout((w - illusW) / 2, illusTop, (w - illusW) / 2 + illusW, illusTop + illusH);

            // The description starts right at the illustration's bottom with no gap.
            int descTop = illustration.getBottom();
            descriptionText.layout((w - descW) / 2, descTop, (w - descW) / 2 + descW, descTop + descH);

            // The button gets 35% of the slack left below the description plus a fixed 32*scale,
            // and the link then follows 20*scale below the button.
            freeSpace = Math.max(0, (b - t) - descriptionText.getBottom() - 52 * dimens.scale - contactH - buttonH);
            spacer = (int)(freeSpace * 0.35f);
            
            int buttonTop = descriptionText.getBottom() + spacer + (int)(32 * dimens.scale);
            continueButton.layout((w - buttonW) / 2, buttonTop, (w - buttonW) / 2 + buttonW, buttonTop + buttonH);

            int contactTop = (int) (continueButton.getBottom() + 20 * dimens.scale);
            contactUsLink.layout((w - contactW) / 2, contactTop, (w - contactW) / 2 + contactW, contactTop + contactUsLink.getMeasuredHeight());
        }

        else if (layoutMode == 3) {
            int w = r - l;
            layoutTopIcons(w);
            int msgTop = iconMargin + iconSize + (int) (60 * dimens.scale);

            int y = msgTop + levelMessage.getMeasuredHeight() + firstText.getMeasuredHeight() + trophyImage.getMeasuredHeight() + appTitle.getMeasuredHeight() + bannerImage.getMeasuredHeight();
            int buttonW = continueButton.getMeasuredWidth();
            int buttonH = continueButton.getMeasuredHeight();
            int contactW = contactUsLink.getMeasuredWidth();
            int contactH = contactUsLink.getMeasuredHeight();

            float freeSpace = Math.max(0, (b - t) - y - 20 * dimens.scale - contactH - buttonH);
            // Mode 3 reserves only 20*scale besides the button and link. The gap under the icons
            // is a quarter of the truncated half of the slack. Example: slack 803 gives 401 / 4 =
            // 100.
            int spacer = (int) (freeSpace * 0.5f) / 4;

            // Measured from the share icon's laid-out bottom, so layoutTopIcons must run first.
            msgTop = shareIcon.getBottom() + spacer;
            int msgW = levelMessage.getMeasuredWidth();
            int msgH = levelMessage.getMeasuredHeight();
            levelMessage.layout((w - msgW) / 2, msgTop, (w - msgW) / 2 + msgW, msgTop + msgH);

            int firstW = firstText.getMeasuredWidth();
            int firstH = firstText.getMeasuredHeight();
            int firstTop = levelMessage.getBottom() + (int)(24 * dimens.scale);
            firstText.layout((w - firstW) / 2, firstTop, (w - firstW) / 2 + firstW, firstTop + firstH);

            int trophyW = trophyImage.getMeasuredWidth();
            int trophyTop = firstText.getBottom() + (int)(20 * dimens.scale);
            // The trophy's height is set from its width, so it relies on onMeasure having made it
            // square.
            trophyImage.layout((w - trophyW) / 2, trophyTop, (w - trophyW) / 2 + trophyW, trophyTop + trophyW);

            int titleW = appTitle.getMeasuredWidth();
            int titleH = appTitle.getMeasuredHeight();
            int titleTop = trophyImage.getBottom() + (int)(8 * dimens.scale);
            appTitle.layout((w - titleW) / 2, titleTop, (w - titleW) / 2 + titleW, titleTop + titleH);

            int bannerW = bannerImage.getMeasuredWidth();
            int bannerH = bannerImage.getMeasuredHeight();
            int bannerTop = appTitle.getBottom() + (int)(8 * dimens.scale);
            bannerImage.layout((w - bannerW) / 2, bannerTop, (w - bannerW) / 2 + bannerW, bannerTop + bannerH);

            // Half of the height left below the banner becomes the gap above the button, and the
            // other half stays under the button and link.
            freeSpace = Math.max(0, (b - t) - bannerImage.getBottom() - 20 * dimens.scale - contactH - buttonH);
            spacer = (int)(freeSpace * 0.5f);
            
            int buttonTop = bannerImage.getBottom() + spacer;
            continueButton.layout((w - buttonW) / 2, buttonTop, (w - buttonW) / 2 + buttonW, buttonTop + buttonH);

            int contactTop = (int) (continueButton.getBottom() + 20 * dimens.scale);
            contactUsLink.layout((w - contactW) / 2, contactTop, (w - contactW) / 2 + contactW, contactTop + contactUsLink.getMeasuredHeight());
        } else {
            // contactTop and buttonTop start as distances from the bottom edge, not coordinates.
            // buttonTop is turned into a coordinate only after the image and message are placed.
            int w = r - l;
            layoutTopIcons(w);
            int buttonH = continueButton.getMeasuredHeight();
            int contactH = contactUsLink.getMeasuredHeight();
            
            int contactTop = (int) (buttonH + contactH + 20 * dimens.scale);
            int buttonTop = (int) Math.max((b - t) * 0.35f, contactTop + 24 * dimens.scale); // Keep sticky bottom at bottom
            int msgH = levelMessage.getMeasuredHeight();
            int imgH = mainImage.getMeasuredHeight();

            // Free space for layout
            int freeSpace = Math.max(0, ((b - t) - shareIcon.getBottom() - buttonTop - (int)(msgH + 0.9f * imgH)));
            // Puts the image a little above the middle of the slack. Continuing the example, 478
            // gives 239 - 23 = 216, so the image top is 132 + 216 = 348.
            int imgTop = shareIcon.getBottom() + Math.max(0, freeSpace / 2 - (int)((freeSpace / 2)*0.1f));
            
            // The image is square, so its height is used for both sides
            int left = (w - imgH) / 2;
            mainImage.layout(left, imgTop, left + imgH, imgTop + imgH);

            int msgW = levelMessage.getMeasuredWidth();
            msgH = levelMessage.getMeasuredHeight();
            left = (w - msgW) / 2;
            // Starting the message one tenth of the image height above the image's bottom overlaps
            // the two, which matches the 0.9 factor used for the free space.
            int msgTop = (int)(mainImage.getBottom() - imgH*0.1f);
            levelMessage.layout(left, msgTop, left + msgW, msgTop + msgH);

            int buttonW = continueButton.getMeasuredWidth();
            left = (w - buttonW) / 2;
            // Converts the distance to a top position, adding a third of the slack. Example: height
            // 2000, reserve 700, block 300 gives 1300 + 132 = 1432.
            buttonTop = (b - t) - buttonTop + (int)((buttonTop - contactTop) * 0.33f);
            continueButton.layout(left, buttonTop, left + buttonW, buttonTop + buttonH);

            int contactW = contactUsLink.getMeasuredWidth();
            left = (w - contactW) / 2;
            contactTop = (int) (continueButton.getBottom() + 20 * dimens.scale);
            contactUsLink.layout(left, contactTop, left + contactW, contactTop + contactUsLink.getMeasuredHeight());
        }
    }

    /**
     * Children are re-measured only when the effective width or the height changes, but the view
     * always reports the full sizes from the specs.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (shareIcon == null)
            findViews();

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // In landscape the children are sized for the width from AppUtils.landscapeWidth, while
        // the view itself keeps the full width.
        int effW = w > h ? AppUtils.landscapeWidth(dimens) : w;

        // Refreshed on every pass, before the scale is read by anything below.
        dimens.update(getContext(), w, h);

        // A size change or setContent re-measures.
        if (effW != lastWidth || h != lastHeight) {

            // Set before any size choice, because isNarrow and measureLevelMessage read lastWidth.
            lastWidth = effW;
            lastHeight = h;
            boolean landscape = w > h;

            // Buttons take 90% of the raw width. In landscape they are also limited to the
            // effective width less the side margin, and they are 64*scale tall instead of
            // 56*scale.
            buttonWidth = (int) (w * 0.9f);
            buttonHeight = (int) (56 * dimens.scale);
            if (landscape) {
                int sideMargin = (int) getResources().getDimension(R.dimen.HelpBtnSideMargin);
                buttonWidth = Math.min(buttonWidth, effW - sideMargin);
                buttonHeight = (int) (64 * dimens.scale);
            }

            // Top buttons
            if (lastWidth / dimens.scale > 599) {
                // Width buckets in scaled units: above 599 is large, below 330 is narrow (isNarrow
                // already sees the new lastWidth), and anything else is medium.
                headerHeight = (int) (62 * dimens.scale);
                iconSize = (int) (42 * dimens.scale);
                iconMargin = (int) (12 * dimens.scale);
            } else if (isNarrow()) {
                headerHeight = (int) (40 * dimens.scale);
                iconSize = (int) (32 * dimens.scale);
                iconMargin = (int) (4 * dimens.scale);
            } else {
                headerHeight = (int) (50 * dimens.scale);
                iconSize = (int) (36 * dimens.scale);
                iconMargin = (int) (8 * dimens.scale);
            }

            if (layoutMode == 2) {
                boolean wide = w > h;
                measureTopIcons();
                measureLevelMessage(effW, wide);
                measureContactUs(effW);

                // The description is measured before the illustration because the illustration's
                // height budget subtracts the description's height.
                int descW = (int) (effW * 0.8f);
                descriptionText.measure(
                        MeasureSpec.makeMeasureSpec(descW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
                );

                // Illustration sized from remaining space after top content.
                int availableIllustrationH = (int) (h * 0.55f)
                        - shareIcon.getMeasuredHeight()
                        - levelMessage.getMeasuredHeight()
                        - descriptionText.getMeasuredHeight();
                float line = Math.max(0, Math.min(descW / 3f, availableIllustrationH / 2f));
                illustration.measure(
                        MeasureSpec.makeMeasureSpec((int) (line * 3), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (line * 2), MeasureSpec.EXACTLY)
                );

                continueButton.measure(
                        MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
                );
            } else if (layoutMode == 3) {
                boolean wide = w > h;
                measureTopIcons();
                measureLevelMessage(effW, wide);
                measureContactUs(effW);

                firstText.measure(
                        MeasureSpec.makeMeasureSpec(effW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (128 * dimens.scale), MeasureSpec.AT_MOST)
                );
                appTitle.measure(
                        MeasureSpec.makeMeasureSpec(effW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (128 * dimens.scale), MeasureSpec.AT_MOST)
                );

                continueButton.measure(
                        MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
                );

                // Trophy sized from remaining space after top content.
                int availableTrophyH = (int) (h * 0.66
                        - shareIcon.getMeasuredHeight()
                        - levelMessage.getMeasuredHeight()
                        - appTitle.getMeasuredHeight()
                        - firstText.getMeasuredHeight()
                        - 52 * dimens.scale);
                // The banner drops to 80*scale when less than 120*scale would be left for the
                // trophy, and the narrow check then overrides both sizes with 72*scale.
                int bannerH = (int) (96 * dimens.scale);
                // If too little space is left for the trophy, shrink the banner
                if (availableTrophyH - bannerH < 120 * dimens.scale) {
                    bannerH = (int) (80 * dimens.scale);
                }
                // On very narrow screens, reduce banner height
                if (isNarrow()) {
                    bannerH = (int) (72 * dimens.scale);
                }
                // The trophy is square, capped at 288*scale and never below 0.
                int trophySize = Math.max(0, Math.min(availableTrophyH - bannerH, (int) (288 * dimens.scale)));
                trophyImage.measure(
                        MeasureSpec.makeMeasureSpec(trophySize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(trophySize, MeasureSpec.EXACTLY)
                );
                // The banner's width is 2.584 times whichever height was chosen above.
                bannerImage.measure(
                        MeasureSpec.makeMeasureSpec((int) (bannerH * 2.584), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bannerH, MeasureSpec.EXACTLY)
                );
            } else {
                boolean wide = w > h;
                measureTopIcons();
                measureLevelMessage(effW, wide);
                measureContactUs(effW);

                // The image budget is 65% of the height less the header and one and a half message
                // heights. The square side is that budget or 65% of the effective width, whichever
                // is smaller.
                int availableImageH = (int) (h * 0.65f - headerHeight - levelMessage.getMeasuredHeight() * 1.5);
                int imageSize = Math.min(availableImageH, (int) (effW * 0.65f));
                mainImage.measure(
                        MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY)
                );
                continueButton.measure(
                        MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
                );
            }
        }

        setMeasuredDimension(w, h);
    }
}
