/*
 * Robolectric tests of the interstitial scheduling. Each test starts the app on the start screen,
 * changes the remote ad config or the scheduler's state, then opens level 0. It then checks the
 * scheduler's flags, its slot providers and the saved start-ad count. Every test opens the level
 * at least twice, because the first opening only loads an ad.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmevel.telbelix.AlvoliaPage;
import com.solmevel.telbelix.AlvoliaPageTest;
import com.solmevel.telbelix.R;
import com.solmevel.telbelix.StartPage;
import com.solmevel.telbelix.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import adconfig.AdConfig;
import adconfig.AdConfigEntry;
import config.AdConfigHolder;
import settings.AdsSettings;
import util.AppUtils;

/**
 * The interstitial chain as the app joins it: the AdScheduler that GlobalApp's start-up (TaskRunner kind 13) makes,
 * its primary slot and interstitial, Mobile Ads through the stand-in, driven by the game screen opened from the
 * start screen's tile: fall back, end the round, go stale, reload for another orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSchedulerTest extends TestApp {

    private AdScheduler scheduler;
    private ActivityController<AlvoliaPage> game;

    @Before
    public void setUp() {
        AlvoliaPageTest.prefs(true, 1);
        startScreen = TestApp.start(StartPage.class, null);
        // The instance is set during app start, so it is read only after the start screen is up.
        scheduler = AdScheduler.instance;
    }

    /** The ad config in force (the remote config's values). */
    private static AdConfig config() {
        return (AdConfig) ((AdConfigEntry[]) AdConfigHolder.instance.entries)[1];
    }

    /** Opens level 0; the first opening loads an ad, the next ones may show it. */
    private void open() {
        game = openLevel(0);
        // Running the posted work lets loads and their callbacks finish before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static boolean startAdShown() {
        // An ad counts as shown once the saved NEXT_START_AD_COUNT is above 0.
        return AdsSettings.get(RuntimeEnvironment.getApplication()).prefs.getInt("NEXT_START_AD_COUNT", 0) > 0;
    }

    private KeyboardState primary() {
        return (KeyboardState) scheduler.slotGroup.providers[0];
    }

    private InterstitialProvider interstitial() {
        return (InterstitialProvider) scheduler.slotGroup.providers[1];
    }

    @Test
    public void failedPrimaryFallsBackToInterstitial() {
        config().unitId = "";
        open();
        assertTrue(scheduler.assetReady);
        // The primary slot holds no ad while the interstitial provider holds one, so the second
        // opening shows the interstitial's ad.
        assertNull(primary().interstitial.pending.ad);
        assertNotNull(interstitial().pending.ad);
        open();
        assertTrue(startAdShown());
    }

    @Test
    public void bothSlotsFailingEndTheRound() {
        config().unitId = "";
        config().secondaryUnitId = "";
        open();
        // With both slots failing, the round stops and no later opening shows an ad.
        assertFalse(scheduler.sessionActive);
        open();
        assertFalse(startAdShown());
    }

    @Test
    public void adWaitingTooLongIsDropped() {
        open();
        assertNotNull(primary().interstitial.pending.ad);
        // Moving the request time back ages the loaded ad. The next opening drops it instead of
        // showing it and starts a new round, which shows up as a higher sequence.
        scheduler.requestTime = AppUtils.now() - 2701L;
        int round = scheduler.sequence;
        open();
        assertFalse(startAdShown());
        assertTrue(scheduler.sequence > round);
    }

    @Test
    public void adLoadedForAnotherOrientationIsReloaded() {
        open();
        RuntimeEnvironment.setQualifiers("+land");
        // Switches the open game screen to landscape after its ad was loaded in the previous
        // orientation.
        game.configurationChange();
        int round = scheduler.sequence;
        // The help button asks for an ad. The orientation mismatch starts a new round and clears
        // assetReady until the reload finishes on the next idle.
        game.get().findViewById(R.id.helpButton).performClick();
        assertTrue(scheduler.sequence > round);
        assertFalse(scheduler.assetReady);
        ShadowLooper.idleMainLooper();
        assertTrue(scheduler.assetReady);
    }
}
