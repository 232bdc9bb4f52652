/*
 * Runs the screen shown after a puzzle is finished: it records the game's fill percentage and
 * completion count in AdsSettings and picks one of three end variants. onCreate compares
 * completedGames against the stored nextRate and nextPromo thresholds to set endType, moves the
 * matching threshold forward, and fills GameEndLayout for that variant. The click handlers
 * dispatch on the same endType, so their behaviour depends on onCreate having run. When the user
 * is sent to a store page, leftForStore makes the next onResume return to StartPage instead of
 * restoring the theme.
 */
package com.solmevel.telbelix;

import theme.AttrResolver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import scoring.ScoreLevels;

import com.solmevel.telbelix.layouts.GameEndLayout;

import base.Preconditions;

import base.BaseActivity;

import config.AdConfigHolder;

import settings.AdsSettings;

import promo.LetterIndex;

import util.AppUtils;

public class GameEndPage extends BaseActivity
{
    public int themeId = -13331;

    /**
     * Set in onCreate; when both thresholds have been passed and rating is not yet done, 3 takes
     * priority over 2.
     */
    public int endType = 1; // 1 - regular way, 2 - promo, 3 - rate

    /**
     * Compared against the ScoreLevels thresholds in getResultMessage and added to the running
     * statistics in onCreate.
     */
    public float fillPercent = 100;

    /**
     * Set to this in onCreate; until then OnOpenShareDialog does nothing.
     */
    public GameEndPage hostContext = null;

    /**
     * Checked in onResume so that coming back from the store leaves this page.
     */
    public boolean leftForStore = false;

    /**
     * Assigned only in the promo branch of onCreate, from the same index used for the shown icon
     * and name.
     */
    public String promoPackage = "";

    /**
     * Close the game end page on click
     *
     * @param v Clicked view
     */
    public void CloseGameEndWindow(View v) {
        onBackPressed();
    }

    public void ContactUs(View v)
    {
        AppUtils.contactUs(this);
    }

    public void ContinueToStartPage(View v) {
        Intent intent = new Intent(this, StartPage.class);
        // CLEAR_TOP with SINGLE_TOP reuses a StartPage already in the task and finishes the
        // activities above it, including this one, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void DoRateMe(View v)
    {
        leftForStore = true;

        AdsSettings settings = AdsSettings.get(this);
        // Persisting RATE_DONE keeps the rating variant from being chosen again, because endType 3
        // requires rateDone to be false.
        settings.rateDone = true;
        SharedPreferences.Editor editor = settings.editor;
        editor.putBoolean("RATE_DONE", true);
        editor.apply();
        // The next ad is scheduled from the current time plus the configured interval.
        settings.scheduleNextAd(AppUtils.now() + AdConfigHolder.getIntervalSeconds());

        AppUtils.openMarket(this, "com.solmevel.telbelix");
    }

    public void GameEndImageClick(View v) {
        // In the regular variant (1), a click on the image does nothing.
        if(endType == 2)
            OpenPromoApp(null);
        else if(endType == 3)
            DoRateMe(null);
    }

    public void OnClickGameEndBottomText(View v) {
        if(endType == 2 || endType == 1)
            ContactUs(null);
        else if(endType == 3)
            ContinueToStartPage(null);
    }

    public void OnClickOnEndScreenButton(View v) {
        // Rating screens map the main button to rating, and other screens map it to continuing,
        // matching the button text set in onCreate.
        if(endType == 2 || endType == 1)
            ContinueToStartPage(null);
        else if(endType == 3)
            DoRateMe(null);
    }

    public void OnOpenShareDialog(View v) {
        if(hostContext != null)
        {
            final String PlayStoreAddress = "http://play.google.com/store/apps/details?id=com.solmevel.telbelix";
            final String ShareMessage = "Сканворды, скачать бесплатно ==> ";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ShareMessage + PlayStoreAddress);
            // The chooser lets the user pick which app receives the plain-text message.
            hostContext.startActivity(Intent.createChooser(intent, "Поделиться игрой"));
        }
    }

    public void OpenPromoApp(View v) {
        leftForStore = true;
        AppUtils.openMarket(this, promoPackage);
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        // Resolved before super.onCreate and kept so onResume can hand the same value to
        // restoreTheme.
        themeId = AttrResolver.applyTheme(this, false);

        super.onCreate(savedInstanceState);

        AdsSettings settings = AdsSettings.get(this);

        hostContext = this;

        fillPercent = getIntent().getFloatExtra("solmevel.fill_percent", 100);

        // A negative minFillPercent means no game has been recorded yet, so the first value is
        // taken as is: with -1 stored, 80 becomes the minimum, and a later 60 replaces it.
        settings.statGames += 1;
        settings.maxFillPercent = Math.max(settings.maxFillPercent, fillPercent);
        settings.minFillPercent = settings.minFillPercent < 0 ? fillPercent : Math.min(settings.minFillPercent, fillPercent);
        settings.totalFillPercent += fillPercent;

        settings.saveStats();

        // completedGames is saved on its own under COMP_GAMES, after saveStats has run.
        settings.completedGames++;
        SharedPreferences.Editor editor = settings.editor;
        editor.putInt("COMP_GAMES", settings.completedGames);
        editor.apply();

        leftForStore = false;

        pages.PageLayouts.setUp(this, R.layout.game_end_layout, R.attr.swRegularGameEndBackground, 2);

        GameEndLayout body = this.findViewById(R.id.game_end_root);

        AdsSettings profile = AdsSettings.get(this);

        // The comparisons are strict: with completedGames 5, nextRate 5 gives false and nextRate 4
        // gives true.
        boolean newRatingContext  = (profile.completedGames > profile.nextRate);
        boolean newPromoContext = (profile.completedGames > profile.nextPromo);
        endType = (!profile.rateDone && newRatingContext) ? 3 : (newPromoContext ? 2 : 1);

        final String ResultMessage = getResultMessage();

        if(endType == 3)
        {
            AdsSettings adsSettings = AdsSettings.get(this);
            adsSettings.rateCount += 1;
            SharedPreferences.Editor editor2 = adsSettings.editor;
            editor2.putInt("RATE_COUNT", adsSettings.rateCount);
            editor2.apply();

            profile = AdsSettings.get(this);

            {
                // Counts 0, 1 and 2 give 4, 8 and 16 games until the next rating screen, and any
                // other count gives 25. With rateCount 2 and completedGames 10, nextRate becomes
                // 26.
                int adder = 25;

                if(profile.rateCount == 0)
                    adder = 4;
                else if(profile.rateCount == 1)
                    adder = 8;
                else if(profile.rateCount == 2)
                    adder = 16;

                profile.nextRate = profile.completedGames + adder;
                SharedPreferences.Editor editor2r = profile.editor;
                editor2r.putInt("NEXT_RATE", profile.nextRate);
                editor2r.apply();
            }

            body.setContent(2, ResultMessage);
        }
        else if(endType == 2)
        {
            AdsSettings adsSettings = AdsSettings.get(this);
            final int PreviousCount = adsSettings.promoCount;
            adsSettings.promoCount = PreviousCount + 1;
            SharedPreferences.Editor editor2 = adsSettings.editor;
            editor2.putInt("PROMO_COUNT", adsSettings.promoCount);
            editor2.apply();

            profile = AdsSettings.get(this);

            {
                // A count of 0 gives 7. Because any int % 1 is 0, every other count gives 10, so
                // count 2 with completedGames 20 gives nextPromo 30.
                final int AddStep = profile.promoCount == 0 ? 7 : (profile.promoCount % 1 == 0 ? 10 : 7);
                profile.nextPromo = profile.completedGames + AddStep;
                SharedPreferences.Editor editor2p = profile.editor;
                editor2p.putInt("NEXT_PROMO", profile.nextPromo);
                editor2p.apply();
            }

            // always the first promoted app
            final int AppIndex = (PreviousCount % 1);

            promoPackage = LetterIndex.appPackages[AppIndex];

            body.setContent(3, ResultMessage);
            // appPackages, appIcons and appNames are indexed together, so the same index selects
            // one app's package, icon and name.
            body.trophyImage.setImageResource(LetterIndex.appIcons[AppIndex]);
            body.appTitle.setText(LetterIndex.appNames[AppIndex]);
            body.firstText.setText(R.string.txtOurOtherGame);
            // The layout's button texts are the rating request's; here they continue and contact.
            body.continueButton.setText(R.string.txtRegEndContinue);
            body.contactUsLink.setText(R.string.txtRegEndContactUs);
        }
        else
        {
            body.setContent(1, ResultMessage);
        }
    }

    public final String getResultMessage() {
        // excellent is checked first, so a value exactly equal to it counts as excellent rather
        // than good.
        if(fillPercent >= ScoreLevels.excellent)
            return "Отлично!";
        else if(fillPercent >= ScoreLevels.good)
            return "Хорошо!";
        else
            return "Сканворд решён!";
    }

    @Override
    public final void onPause() {
        super.onPause();
        Preconditions.check();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Preconditions.check();

        // A return from the store goes to StartPage; otherwise the theme resolved in onCreate is
        // restored.
        if(leftForStore)
            ContinueToStartPage(null);
        else
            AttrResolver.restoreTheme(themeId, this);
    }
}
