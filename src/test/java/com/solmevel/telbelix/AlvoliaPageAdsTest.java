/*
 * Checks when the game screen asks the ad scheduler for a full-screen ad. A level-start ad needs
 * enough openings and a saved time that has passed, and a help ad needs enough help requests and
 * its own saved time. Each test opens level 0 through openLevel and reads the counters and times
 * the page saved in the AdsSettings preferences, or sets the in-memory AdsSettings fields to steer
 * the next decision. AdScheduler.instance shows whether an ad is loaded (assetReady) and counts ad
 * rounds (sequence).
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AdScheduler;
import config.AdConfigHolder;
import settings.AdsSettings;
import theme.AttrResolver;
import util.AppUtils;

/**
 * The game screen's interstitial rules (level start and help request), through the ad scheduler that GlobalApp's
 * start-up makes, with the ads served by the Mobile Ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlvoliaPageAdsTest extends TestApp {

    /**
     * The AdsSettings object the app itself reads. Tests write its fields directly to steer the
     * page and read its prefs to see what was saved.
     */
    private AdsSettings settings;
    private ActivityController<AlvoliaPage> game;

    @Before
    public void setUp() {
        AlvoliaPageTest.prefs(true, 1);
        settings = AdsSettings.get(RuntimeEnvironment.getApplication());
    }

    /** Opens level 0 from the start screen (started or returned to) and lets the stand-in answer the ad load it starts. */
    private AlvoliaPage open() {
        game = openLevel(0);
        return game.get();
    }

    /**
     * Saved times are compared with a margin of under 5 because AppUtils.now() is read after the
     * page saved them. For example, now 1000 plus 420 is checked against a saved 1422 and passes.
     */
    private static boolean near(long expected, long actual) {
        return Math.abs(expected - actual) < 5;
    }

    @Test
    public void levelStartAdNeedsOpeningsAndItsTime() {
        open();
        // The first opening only loads an ad; the second shows it.
        assertEquals(0, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        open();
        long now = AppUtils.now();
        // Once the ad has shown, four more openings are needed and the next start ad waits seven
        // minutes (420).
        assertEquals(4, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        assertTrue(near(now + 420, settings.prefs.getLong("NEXT_START_AD", 0)));
        assertTrue(near(now + AdConfigHolder.getIntervalSeconds(), settings.prefs.getLong("NEXT_AD", 0)));

        // Openings 3 and 4 are not enough; opening 5 is, but its 7 minutes have not passed.
        open();
        open();
        open();
        assertEquals(4, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        // No ad was shown at opening 5, so the loaded one is still waiting.
        assertTrue(AdScheduler.instance.assetReady);
    }

    @Test
    public void helpAdNeedsRequestsAndItsTime() {
        // No opening reaches this count, so the level-start rule stays out and only the help rule
        // acts.
        settings.nextStartAdCount = 1000;
        AlvoliaPage page = open();
        page.AskForHelp(null);
        long now = AppUtils.now();
        assertEquals(5, settings.prefs.getInt("NEXT_HELP_AD_COUNT", 0));
        assertTrue(near(now + 300, settings.prefs.getLong("NEXT_HELP_AD", 0)));

        // Enough requests, but the help-ad time has not passed: no ad is asked for.
        settings.helpCount = 10;
        // sequence changes only when a new ad round starts, so an equal value before and after the
        // call shows that no ad was asked for.
        int round = AdScheduler.instance.sequence;
        page.AskForHelp(null);
        assertEquals(5, settings.prefs.getInt("NEXT_HELP_AD_COUNT", 0));
        assertEquals(round, AdScheduler.instance.sequence);

        // A time too far ahead (clock set back) is moved to five minutes from now.
        settings.nextHelpAdTime = now + 100000L;
        page.AskForHelp(null);
        assertTrue(near(AppUtils.now() + 300, settings.prefs.getLong("NEXT_HELP_AD", 0)));
    }

    @Test
    public void noAdForSolvedLevelOrAfterThemeChange() {
        AlvoliaPage page = open();
        assertTrue(AdScheduler.instance.assetReady);
        // The openings so far, used to show that the theme recreate adds none.
        int openings = settings.gameOpenCount;

        // The screen recreated for a theme switch is not an opening and shows no ad.
        page.findViewById(R.id.sa_day_and_night_btn).performClick();
        ShadowLooper.idleMainLooper();
        // themeChanging is false once the wait is over, so the recreate has finished before the
        // counts are read.
        TestApp.await(game.get());
        assertFalse(AttrResolver.themeChanging);
        assertEquals(openings, settings.gameOpenCount);
        assertEquals(0, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));

        // A solved level counts as an opening but shows no ad.
        game.get().game.progress.bits |= 0x1000000L;
        open();
        assertEquals(openings + 1, settings.gameOpenCount);
        assertEquals(0, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        // The ad loaded earlier is still unshown.
        assertTrue(AdScheduler.instance.assetReady);
    }
}
