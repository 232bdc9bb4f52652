package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AdScheduler;
import config.AdConfigHolder;
import settings.AdsSettings;
import theme.AttrResolver;
import util.AppUtils;

/**
 * The game screen's interstitial rules (level start and help request), with the ads served by
 * the Mobile Ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlvoliaPageAdsTest extends TestApp {

    private AdsSettings settings;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        settings = AdsSettings.get(app);
        settings.introShown = true;
        AdConfigHolder.instance = new AdConfigHolder(app, 29);
        AdScheduler.instance = new AdScheduler(app, settings, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
    }

    /** Opens level 0 as StartPage does and lets the stand-in answer the ad load it starts. */
    private AlvoliaPage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlvoliaPage.class)
                .putExtra("solmevel.levelToStart", 0);
        return TestApp.start(AlvoliaPage.class, intent).get();
    }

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
        assertEquals(4, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        assertTrue(near(now + 420, settings.prefs.getLong("NEXT_START_AD", 0)));
        assertTrue(near(now + AdConfigHolder.getIntervalSeconds(), settings.prefs.getLong("NEXT_AD", 0)));

        // Openings 3 and 4 are not enough; opening 5 is, but its 7 minutes have not passed.
        open();
        open();
        open();
        assertEquals(4, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        assertTrue(AdScheduler.instance.assetReady);
    }

    @Test
    public void helpAdNeedsRequestsAndItsTime() {
        settings.nextStartAdCount = 1000;
        AlvoliaPage page = open();
        page.AskForHelp(null);
        long now = AppUtils.now();
        assertEquals(5, settings.prefs.getInt("NEXT_HELP_AD_COUNT", 0));
        assertTrue(near(now + 300, settings.prefs.getLong("NEXT_HELP_AD", 0)));

        // Enough requests, but the help-ad time has not passed: no ad is asked for.
        settings.helpCount = 10;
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
        int openings = settings.gameOpenCount;

        // The screen recreated for a theme switch is not an opening and shows no ad.
        AttrResolver.themeChanging = true;
        open();
        assertFalse(AttrResolver.themeChanging);
        assertEquals(openings, settings.gameOpenCount);
        assertEquals(0, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));

        // A solved level counts as an opening but shows no ad.
        page.game.progress.bits |= 0x1000000L;
        open();
        assertEquals(openings + 1, settings.gameOpenCount);
        assertEquals(0, settings.prefs.getInt("NEXT_START_AD_COUNT", 0));
        assertTrue(AdScheduler.instance.assetReady);
    }
}
