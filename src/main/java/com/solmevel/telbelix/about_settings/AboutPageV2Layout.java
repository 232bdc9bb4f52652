package com.solmevel.telbelix.about_settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.solmevel.telbelix.R;

import d3.AdResult;

import app.telbelix.adapters.Dimens;

import h3.BackCallback;
import h3.PrivacyIds;
import h3.ClickHandler;
import h3.AdsSwitchListener;

import settings.AdsSettings;
import common.FontProvider;

import s2.AdState;

import t2.LinkMovement;
import t2.LinkClickListener;

import t4.DialogLauncher;

import util.AppUtils;

public class AboutPageV2Layout extends ViewGroup implements LinkClickListener, View.OnClickListener
{
    /**
     * Each id array matches by index the view array that bindViews fills. Each group has one
     * separator fewer than buttons, so layoutButtonGroup puts no separator after the last button,
     * and one arrow per button.
     */
    public static final int[] topButtonIds = new int[]{
            R.id.about_game_more,
            R.id.about_game_visit,
    };
    public static final int[] policyButtonIds = new int[]{
            R.id.about_game_p_policy,
            R.id.about_game_p_settings,
            R.id.about_game_licenses,
    };
    public static final int[] firstSeparatorIds = new int[]{R.id.about_game_sep1};
    public static final int[] secondSeparatorIds = new int[]{
            R.id.about_game_sep2,
            R.id.about_game_sep3,
    };
    public static final int[] firstArrowIds = new int[]{
            R.id.about_game_arr1,
            R.id.about_game_arr2,
    };
    public static final int[] secondArrowIds = new int[]{
            R.id.about_game_arr3,
            R.id.about_game_arr4,
            R.id.about_game_arr5,
    };
    /**
     * Source of the scale factor for every dp value. onMeasure updates it with each new size
     * before deriving any dimension from it.
     */
    public final Dimens density;
    public final AppCompatButton[] topButtons = new AppCompatButton[topButtonIds.length];
    public final AppCompatButton[] policyButtons = new AppCompatButton[policyButtonIds.length];
    public final View[] firstSeparators = new View[firstSeparatorIds.length];
    public final View[] secondSeparators = new View[secondSeparatorIds.length];
    public final View[] firstArrows = new View[firstArrowIds.length];
    public final View[] secondArrows = new View[secondArrowIds.length];

    public AboutPageV2 page = null;

    /**
     * Field initializers run after the ViewGroup constructor returns, so getContext already gives
     * the context passed in. This view is handed over as the LinkClickListener.
     */
    public final LinkMovement linkMovementMethod = new LinkMovement(this.getContext(), this);

    /**
     * Read once in the constructor. bindViews removes the ad rows when it is false.
     */
    public boolean adsAvailable = false;

    /**
     * MeasureSpec.getSize never returns -1, so the first onMeasure call always runs the full
     * measure pass.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    /**
     * Written only by onMeasure and read by onLayout. They stay 0 until the first full measure
     * pass.
     */
    public int contentWidth = 0;
    public int gap = 0;
    public int margin = 0;
    /**
     * Child references stay null until bindViews runs. A non-null headerView is what marks that
     * setup as done.
     */
    public View headerView = null;
    public View logoView = null;
    public View backButton = null;
    public View firstGroup = null;
    public View secondGroup = null;
    public View thirdGroup = null;
    public ImageView iconView = null;
    public TextView titleView = null;
    public TextView versionView = null;
    public TextView copyrightView = null;
    public View adPrefsView = null;
    public TextView contactView = null;
    /**
     * AboutPageV2 registers both with the back dispatcher. The primary one is enabled when the
     * privacy settings panel opens, and the secondary one is passed to the privacy dialog in
     * showPrivacyForm.
     */
    public final BackCallback primaryBackCallback = new BackCallback(this, 0);
    public final BackCallback secondaryBackCallback = new BackCallback(this, 1);
    public final AdsSwitchListener adsSwitchListener = new AdsSwitchListener(0, this);

    public AboutPageV2Layout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.density = Dimens.get(context);
        this.adsAvailable = AdState.isAdsEnabled();
    }

    /**
     * Stacks a group's buttons from top downward, each followed by its separator if one exists,
     * centred within width. It returns the bottom of the last view placed. The group view goes at
     * the same top, and because measureButtonGroup gave it the summed heights, it spans the whole
     * stack. The arrows array needs at least one view per button, and arrows[0] supplies the size
     * used for all of them.
     */
    public static int layoutButtonGroup(AppCompatButton[] buttons,
                                        View[] separators,
                                        View[] arrows,
                                        View group, int width, int top)
    {
        int arrowWidth = arrows[0].getMeasuredWidth();
        int arrowHeight = arrows[0].getMeasuredHeight();
        // The group background starts at the same top as its first button.
        layoutCentered(group, width, top);
        for (int i = 0; i < buttons.length; ++i) {
            top = layoutCentered(buttons[i], width, top);
            if (i < separators.length) {
                top = layoutCentered(separators[i], width, top);
            }
            int cTop = buttons[i].getTop();
            int cRight = buttons[i].getRight();
            int cOffset = (buttons[i].getMeasuredHeight() - arrowHeight) / 2;
            // Each arrow is right-aligned to its button and centred vertically. For example, a 100
            // px button with a 76 px arrow gives an offset of 12.
            arrows[i].layout(cRight - arrowWidth, cTop + cOffset,
                    cRight, cTop + cOffset + arrowHeight);
        }
        return top;
    }

    /**
     * Places the view at its measured size, centred horizontally within width, and returns the top
     * for the next view. Integer division rounds the left edge down: width 101 and view 50 give
     * left 25.
     */
    public static int layoutCentered(View view, int width, int top)
    {
        int cWidth = view.getMeasuredWidth();
        int cHeight = view.getMeasuredHeight();
        int cLeft = (width - cWidth) / 2;
        view.layout(cLeft, top, cLeft + cWidth, top + cHeight);
        return top + cHeight;
    }

    /**
     * Buttons and separators are measured first because their heights make up the sum. The group
     * view then gets exactly that height, so it covers the same stack that layoutButtonGroup
     * builds.
     */
    public static void measureButtonGroup(AppCompatButton[] buttons,
                                          int buttonWidthSpec, int buttonHeightSpec,
                                          View[] separators,
                                          int separatorWidthSpec, int separatorHeightSpec,
                                          View group, int groupWidthSpec)
    {
        int height = 0;
        int buttonCount = buttons.length;

        for (int i = 0; i < buttonCount; ++i) {
            View button = buttons[i];
            button.measure(buttonWidthSpec, buttonHeightSpec);
            height += button.getMeasuredHeight();
        }

        int separatorCount = separators.length;

        for (int j = 0; j < separatorCount; ++j) {
            View separator = separators[j];
            separator.measure(separatorWidthSpec, separatorHeightSpec);
            height += separator.getMeasuredHeight();
        }

        group.measure(groupWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Compares the clicked url with four known addresses in order and acts on the first one whose
     * text starts with it. The contact address opens contact through AppUtils, and each of the
     * others opens a fixed page. A url that matches none does nothing.
     */
    @Override
    public final void onLinkClick(String url)
    {
        if ("https://publisher.example/contact".startsWith(url)) {
            AppUtils.contactUs(AboutPageV2Layout.this.getContext());
        }
        else if ("https://publisher.example/privacy_policy".startsWith(url)) {
            AppUtils.openUrl(AboutPageV2Layout.this.getContext(), "https://publisher.example/privacy_policy?hl=ru");
        }
        else if ("https://publisher.example/ad_technology".startsWith(url)) {
            AppUtils.openUrl(AboutPageV2Layout.this.getContext(), "https://support.google.com/admob/answer/9012903?hl=ru");
        }
        else if ("https://publisher.example/app_info".startsWith(url)) {
            AppUtils.openUrl(AboutPageV2Layout.this.getContext(), "https://policies.google.com/technologies/partner-sites?hl=ru");
        }

    }

    /**
     * The body runs only on the first call. It finds every child, fills the view arrays, formats
     * the version line, sets fonts, and installs all click, link and switch listeners. onMeasure,
     * onLayout and onClick all call it first, so whichever runs first does the setup.
     */
    public final void bindViews()
    {
        if (headerView != null) {
            return;
        }
        this.headerView = findViewById(R.id.about_game_header);
        this.logoView = findViewById(R.id.about_game_logo);
        this.backButton = findViewById(R.id.about_game_back);
        this.firstGroup = findViewById(R.id.about_game_grp0);
        this.secondGroup = findViewById(R.id.about_game_grp1);
        this.thirdGroup = findViewById(R.id.about_game_grp2);
        this.iconView = findViewById(R.id.about_game_icon);
        this.titleView = findViewById(R.id.about_game_title);
        this.versionView = findViewById(R.id.about_game_version);
        this.copyrightView = findViewById(R.id.about_game_copy);
        this.adPrefsView = findViewById(R.id.about_game_ad_prefs);
        this.contactView = findViewById(R.id.about_game_contact);
        for (int i = 0; i < topButtons.length; i++) {
            topButtons[i] = findViewById(topButtonIds[i]);
        }
        for (int i = 0; i < policyButtons.length; i++) {
            policyButtons[i] = findViewById(policyButtonIds[i]);
        }
        for (int i = 0; i < firstSeparators.length; i++) {
            firstSeparators[i] = findViewById(firstSeparatorIds[i]);
        }
        for (int i = 0; i < secondSeparators.length; i++) {
            secondSeparators[i] = findViewById(secondSeparatorIds[i]);
        }
        for (int i = 0; i < firstArrows.length; i++) {
            firstArrows[i] = findViewById(firstArrowIds[i]);
        }
        for (int i = 0; i < secondArrows.length; i++) {
            secondArrows[i] = findViewById(secondArrowIds[i]);
        }
        Context context = getContext();
        Resources resources = context.getResources();

        // The version string resource is used as a format, and txtVersionNum fills its
        // placeholder.
        versionView.setText(String.format(
                resources.getString(R.string.about_game_version),
                resources.getString(R.string.txtVersionNum)
        ));
        FontProvider fonts = FontProvider.get(context);
        titleView.setTypeface(fonts.textTypeface);
        versionView.setTypeface(fonts.textTypeface);
        copyrightView.setTypeface(fonts.textTypeface);
        contactView.setTypeface(fonts.titleTypeface);
        // The OR keeps the existing paint flags and only adds underlining.
        contactView.setPaintFlags(contactView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        for (AppCompatButton button : topButtons) {
            button.setTypeface(fonts.textTypeface);
        }
        for (AppCompatButton button : policyButtons) {
            button.setTypeface(fonts.textTypeface);
        }
        // Ad preferences layout
        FontProvider provider = FontProvider.get(adPrefsView.getContext());
        Typeface psFont = provider.textTypeface;
        Typeface linkfont = provider.titleTypeface;
        // The loop counts are fixed at 4 titles, 4 bodies, 5 links and 4 ad rows, so each
        // PrivacyIds array must have at least that many entries.
        for (int i = 0; i < 4; ++i) {
            ((TextView) adPrefsView.findViewById(PrivacyIds.titleIds[i])).setTypeface(linkfont);
        }
        for (int i = 0; i < 4; ++i) {
            ((TextView) adPrefsView.findViewById(PrivacyIds.bodyIds[i])).setTypeface(psFont);
        }
        for (int i = 0; i < 5; ++i) {
            TextView link = adPrefsView.findViewById(PrivacyIds.linkIds[i]);
            link.setTypeface(psFont);
            link.setLinksClickable(true);
            // Each link text shares one movement method, which was built with this view as its
            // LinkClickListener.
            link.setMovementMethod(linkMovementMethod);
        }
        // Delete userData button
        AppCompatButton btnDelUserData = adPrefsView.findViewById(R.id.priv_set_delete);
        ClickHandler deleteRunnable = new ClickHandler(this, 2);
        btnDelUserData.setTypeface(psFont);
        btnDelUserData.setOnClickListener(deleteRunnable);
        // Setup other options button
        AppCompatButton btnOtherOptions = adPrefsView.findViewById(R.id.priv_set_other);
        ClickHandler runnable = new ClickHandler(this, 3);
        btnOtherOptions.setTypeface(psFont);
        btnOtherOptions.setOnClickListener(runnable);
        AppCompatButton btnLimitAdContent = adPrefsView.findViewById(R.id.priv_set_mcp);
        ClickHandler runnable2 = new ClickHandler(this, 4);
        btnLimitAdContent.setTypeface(psFont);
        btnLimitAdContent.setOnClickListener(runnable2);
        // ad switch
        SwitchCompat btnDisableAds = adPrefsView.findViewById(R.id.priv_set_ads_sw);
        // The switch starts from the stored consent value. Its listener is attached only after
        // setChecked, so this initial state does not reach adsSwitchListener.
        btnDisableAds.setChecked(AdsSettings.get(this.getContext()).userConsent ? true : false);
        btnDisableAds.setOnCheckedChangeListener(this.adsSwitchListener);
        // Switch visibility
        if (!this.adsAvailable) {
            for (int i = 0; i < 4; ++i) {
                adPrefsView.findViewById(PrivacyIds.adIds[i]).setVisibility(GONE);
            }
        }
        // The back button and contact link use ClickHandler with arguments 0 and 1. The
        // ad-preference buttons above use 2 to 4, and the top and policy buttons go to onClick.
        this.backButton.setOnClickListener(new ClickHandler(this, 0));
        this.contactView.setOnClickListener(new ClickHandler(this, 1));
        for (AppCompatButton appCompatButton : topButtons) {
            appCompatButton.setOnClickListener(this);
        }
        for (AppCompatButton appCompatButton : policyButtons) {
            appCompatButton.setOnClickListener(this);
        }
        // The launcher icon is loaded from the highest standard density bucket whatever the device
        // density, then drawn into the 75 or 92 dp slot.
        this.iconView.setImageDrawable(ResourcesCompat.getDrawableForDensity(getResources(), R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, null));
    }

    /**
     * Asks AdState's provider for a result. Only when one comes back does it show that result
     * through DialogLauncher and return true. With no AdState instance or a null result, nothing
     * is shown and it returns false. The parent must be a ConstraintLayout, because it is cast
     * when the dialog is shown.
     */
    public final boolean showPrivacyForm()
    {
        AdResult result = null;
        if (AdState.instance != null) {
            result = AdState.instance.provider.fetch();
        }
        if (result != null) {
            if (AdState.instance != null) {
                // The cooldown is set only when a form is about to be shown, at 300 past
                // AppUtils.now().
                AdState.instance.cooldownUntil = AppUtils.now() + 300L;
            }
            DialogLauncher.show(getContext(), this.secondaryBackCallback,
                    (ConstraintLayout) this.getParent(), 3, result);
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the id of the clicked top or policy button. Four buttons open fixed pages, and
     * the privacy settings button reveals the ad-preferences panel instead.
     */
    @Override
    public final void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.about_game_more) {
            AppUtils.openUrl(getContext(), "https://play.google.com/store/apps/dev?id=0000000000000000000");
        }
        else if (id == R.id.about_game_visit) {
            AppUtils.openUrl(getContext(), "https://publisher.example");
        }
        else if (id == R.id.about_game_p_policy) {
            AppUtils.openUrl(getContext(), "https://publisher.example/privacy_policy?hl=ru");
        }
        else if (id == R.id.about_game_p_settings) {
            // bindViews makes sure adPrefsView has been found even if no measure pass has run.
            // Enabling primaryBackCallback makes the dispatcher route back presses to it while the
            // panel is open.
            this.bindViews();
            this.adPrefsView.setVisibility(VISIBLE);
            this.primaryBackCallback.setEnabled(true);
        }
        else if (id == R.id.about_game_licenses) {
            AppUtils.openUrl(getContext(), "https://publisher.example/license_compliance?hl=ru");
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        bindViews();
        // Everything is placed from the sizes onMeasure stored, working down from the top. The
        // header row comes first, then the ad panel and app card below the header, then the two
        // button groups; the footer is pinned near the bottom edge.
        int layoutWidth = right - left;
        // Header.
        int headerW = this.headerView.getMeasuredWidth();
        int headerH = this.headerView.getMeasuredHeight();
        this.headerView.layout(0, 0, headerW, headerH);
        // Back button.
        int backBtnW = this.backButton.getMeasuredWidth();
        int backBtnH = this.backButton.getMeasuredHeight();
        // The back button sits 16 dp from the left and is centred vertically in the header. At
        // scale 2, a 120 px header with a 64 px button gives top 28.
        int backBtnL = (int) (this.density.scale * 16);
        int backBtnT = (headerH - backBtnH) / 2;
        this.backButton.layout(backBtnL, backBtnT, backBtnL + backBtnW, backBtnT + backBtnH);
        // Logo.
        int logoW = this.logoView.getMeasuredWidth();
        int logoH = this.logoView.getMeasuredHeight();
        // The logo is centred in both directions within the header's measured size.
        int logoL = (headerW - logoW) / 2;
        int logoT = (headerH - logoH) / 2;
        this.logoView.layout(logoL, logoT, logoL + logoW, logoT + logoH);

        int contentL = (layoutWidth - this.contentWidth) / 2;
        // The ad panel starts directly below the header on the same content column as the card.
        // onMeasure made it fill the rest of the height.
        this.adPrefsView.layout(contentL, headerH,
                contentL + this.adPrefsView.getMeasuredWidth(),
                headerH + this.adPrefsView.getMeasuredHeight());
        // The card starts 24 dp below the header, indented by gap from the content column. At
        // scale 1 with layoutWidth 1000 and contentWidth 800, contentL is 100 and the card's left
        // edge is 116.
        int groupT = headerH + (int) (this.density.scale * 24);
        contentL = (layoutWidth - this.contentWidth) / 2;
        int iconL = contentL + this.margin + this.gap;
        int iconW = this.iconView.getMeasuredWidth();
        int iconH = this.iconView.getMeasuredHeight();
        // Root
        this.firstGroup.layout(contentL + this.gap,
                groupT,
                contentL + this.gap + this.firstGroup.getMeasuredWidth(),
                groupT + this.firstGroup.getMeasuredHeight());
        this.iconView.layout(iconL, groupT + this.margin,
                iconL + iconW, groupT + this.margin + iconH);
        // Texts are right-aligned a margin plus a gap in from the column's right edge. Their
        // measured width is exactly the space beside the icon, so each left edge lands on the
        // icon's right edge.
        int textR = contentL + this.contentWidth - this.margin - this.gap;
        // Title
        int titleY = groupT + this.margin;
        this.titleView.layout(textR - this.titleView.getMeasuredWidth(), titleY,
                textR, titleY + this.titleView.getMeasuredHeight());
        int versionY = titleY + this.titleView.getMeasuredHeight();
        this.versionView.layout(textR - this.versionView.getMeasuredWidth(), versionY,
                textR, versionY + this.versionView.getMeasuredHeight());
        this.copyrightView.layout(textR - this.copyrightView.getMeasuredWidth(),
                versionY + this.versionView.getMeasuredHeight(),
                textR,
                versionY + this.versionView.getMeasuredHeight() + this.copyrightView.getMeasuredHeight());
        // The next group starts 16 dp below the card's actual bottom, which is read back from
        // firstGroup after it has been placed.
        groupT = this.firstGroup.getBottom() + (int) (this.density.scale * 16);
        // Group 1
        groupT = layoutButtonGroup(topButtons, firstSeparators,
                firstArrows, this.secondGroup, layoutWidth, groupT);
        groupT += (int) (this.density.scale * 16);
        // Group 2
        layoutButtonGroup(policyButtons, secondSeparators,
                secondArrows, this.thirdGroup, layoutWidth, groupT);
        // Footer.
        this.contactView.layout((layoutWidth - this.contactView.getMeasuredWidth()) / 2,
                bottom - top - (int) (this.density.scale * 20) - this.contactView.getMeasuredHeight(),
                (layoutWidth - this.contactView.getMeasuredWidth()) / 2 + this.contactView.getMeasuredWidth(),
                bottom - top - (int) (this.density.scale * 20) - this.contactView.getMeasuredHeight()
                        + this.contactView.getMeasuredHeight());
    }

    /**
     * Measures every child in one pass whenever the incoming size differs from the last one. It
     * always reports the spec sizes as its own size, whatever the spec modes. When the size is
     * unchanged, children keep their earlier measurements.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        bindViews();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Re-measure only when the size has changed.
        if (this.lastWidth != width || this.lastHeight != height) {
            this.lastWidth = width;
            this.lastHeight = height;
            // The scale must be updated first, since every dp value below is derived from it.
            this.density.update(getContext(), width, height);
            this.margin = (int) (16 * this.density.scale);
            this.gap = (int) (16 * this.density.scale);
            /*
             * Landscape layout:
             * the content width equals the height.
             */
            if (this.lastWidth > this.lastHeight && this.lastHeight > 590 * this.density.scale) {
                // At scale 1.5 on 2400 x 1080, 1080 exceeds 885, so contentWidth is 1080. At scale
                // 2 the threshold is 1180, so the else branch gives max(1920, min(2400, 1400)) =
                // 1920. A 1080 wide portrait screen at scale 2 gets max(864, 1080) = 1080.
                this.contentWidth = this.lastHeight;
            }
            else {
                // Occupy at least 80% of the screen,
                this.contentWidth = Math.max((int) (this.lastWidth * 0.8f),
                        // or up to 700dp when the screen is wide enough.
                        Math.min(this.lastWidth, (int) (700 * this.density.scale)));
            }
            /* ----- MEASURE ----- */
            int pureSize = MeasureSpec.makeMeasureSpec((int) (32 * this.density.scale), MeasureSpec.EXACTLY);
            // The back button is an exact 32 dp square. The logo is at most the full width, with
            // the logo dimension as its exact height. The header is full width and 60 dp tall.
            this.backButton.measure(pureSize, pureSize);
            this.logoView.measure(
                    MeasureSpec.makeMeasureSpec(
                            this.lastWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(
                            (int) getResources().getDimension(R.dimen.start_window_logo_size),
                            MeasureSpec.EXACTLY));
            this.headerView.measure(
                    MeasureSpec.makeMeasureSpec(
                            this.lastWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            (int) (60 * this.density.scale),
                            MeasureSpec.EXACTLY));
            // The icon is 75 dp, or 92 dp once the column is wider than 599 dp.
            int iconSize = (int) (75 * this.density.scale);
            if (this.contentWidth > this.density.scale * 599) {
                iconSize = (int) (92 * this.density.scale);
            }
            // Texts get the width left beside the icon: at scale 1 with contentWidth 800, that is
            // 800 - 64 - 92 = 644 px.
            pureSize = this.contentWidth - (this.gap + this.margin) * 2 - iconSize;
            this.titleView.measure(
                    MeasureSpec.makeMeasureSpec(
                            pureSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            this.contentWidth, MeasureSpec.AT_MOST));
            this.versionView.measure(
                    MeasureSpec.makeMeasureSpec(
                            pureSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            this.contentWidth, MeasureSpec.AT_MOST));
            this.copyrightView.measure(
                    MeasureSpec.makeMeasureSpec(
                            pureSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            this.contentWidth, MeasureSpec.AT_MOST));
            pureSize = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
            this.iconView.measure(pureSize, pureSize);
            // The card is as tall as the taller of the icon and the three stacked texts, plus a
            // margin above and below.
            int pureHeight = this.titleView.getMeasuredHeight() + this.versionView.getMeasuredHeight() + this.copyrightView.getMeasuredHeight();
            this.firstGroup.measure(
                    MeasureSpec.makeMeasureSpec(
                            this.contentWidth - this.gap * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            Math.max(iconSize, pureHeight) + this.margin * 2, MeasureSpec.EXACTLY));
            // pureSize and pureHeight are reused here as the group width spec (the column minus
            // both gaps) and the button width spec (also minus both margins). Separators are one
            // margin narrower than the group and max(1, scale) px thick.
            pureSize = MeasureSpec.makeMeasureSpec(this.contentWidth - this.gap * 2, MeasureSpec.EXACTLY);
            pureHeight = MeasureSpec.makeMeasureSpec(this.contentWidth - (this.gap + this.margin) * 2, MeasureSpec.EXACTLY);
            int buttonHeightSpec = MeasureSpec.makeMeasureSpec(this.lastHeight, MeasureSpec.AT_MOST);
            int separatorWidthSpec = MeasureSpec.makeMeasureSpec(this.contentWidth - this.gap * 2 - this.margin, MeasureSpec.EXACTLY);
            int separatorHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(1, (int) this.density.scale), MeasureSpec.EXACTLY);
            measureButtonGroup(topButtons,
                    pureHeight, buttonHeightSpec,
                    firstSeparators, separatorWidthSpec, separatorHeightSpec,
                    this.secondGroup, pureSize);
            measureButtonGroup(policyButtons,
                    pureHeight, buttonHeightSpec,
                    secondSeparators, separatorWidthSpec, separatorHeightSpec,
                    this.thirdGroup, pureSize);
            // Arrows.
            pureSize = MeasureSpec.makeMeasureSpec(
                    (int) (this.density.scale * 38 * 43 / 128),
                    MeasureSpec.EXACTLY);
            // Arrows are 38 dp tall and 43/128 of that wide. At scale 2 that is 76 px tall and
            // (int) 25.53 = 25 px wide.
            pureHeight = MeasureSpec.makeMeasureSpec((int) (38 * this.density.scale),
                    MeasureSpec.EXACTLY);
            for (View view : firstArrows) {
                view.measure(pureSize, pureHeight);
            }
            for (View view : secondArrows) {
                view.measure(pureSize, pureHeight);
            }
            // The ad panel gets the full column width and exactly the height left below the
            // header.
            this.adPrefsView.measure(
                    MeasureSpec.makeMeasureSpec(this.contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(this.lastHeight - this.headerView.getMeasuredHeight(),
                            MeasureSpec.EXACTLY));
            // Footer.
            this.contactView.measure(
                    MeasureSpec.makeMeasureSpec(this.contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(this.lastHeight, MeasureSpec.AT_MOST));
        }
        // Called on every pass, including when the measure pass was skipped because the size did
        // not change.
        setMeasuredDimension(this.lastWidth, this.lastHeight);
    }
}
