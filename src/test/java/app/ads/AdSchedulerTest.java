package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.solmevel.telbelix.AlvoliaPage;

import com.solmevel.telbelix.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import adconfig.AdConfig;
import adconfig.AdConfigEntry;
import config.AdConfigHolder;
import settings.AdsSettings;
import util.AppUtils;

/**
 * The interstitial chain as the app builds it (TaskRunner kind 13's AdScheduler, its primary slot
 * and interstitial, Mobile Ads through the stand-in): load, show once, fall back, go stale, reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSchedulerTest extends TestApp {

    private AdScheduler scheduler;
    private AlvoliaPage page;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AdConfigHolder.instance = new AdConfigHolder(app, 29);
        scheduler = new AdScheduler(app, AdsSettings.get(app), new Handler(Looper.getMainLooper()));
        AdScheduler.instance = scheduler;
        ShadowLooper.idleMainLooper();
        page = Robolectric.buildActivity(AlvoliaPage.class).get();
    }

    private KeyboardState primary() {
        return (KeyboardState) ((AdSlotProvider[]) scheduler.slotGroup.first)[0];
    }

    private InterstitialProvider interstitial() {
        return (InterstitialProvider) ((AdSlotProvider[]) scheduler.slotGroup.first)[1];
    }

    @Test
    public void loadedAdIsShownOnceThenReloaded() {
        assertFalse(AdScheduler.tryShow(page));
        ShadowLooper.idleMainLooper();
        assertTrue(scheduler.assetReady);
        assertNotNull(primary().interstitial.pending.ad);

        assertTrue(AdScheduler.tryShow(page));
        assertFalse(scheduler.sessionActive);
        assertFalse(AdScheduler.tryShow(page));
        ShadowLooper.idleMainLooper();
        assertTrue(AdScheduler.tryShow(page));
    }

    @Test
    public void failedPrimaryFallsBackToInterstitial() {
        ((AdConfig) ((AdConfigEntry[]) AdConfigHolder.instance.entries)[1]).unitId = "";
        assertFalse(AdScheduler.tryShow(page));
        ShadowLooper.idleMainLooper();
        assertTrue(scheduler.assetReady);
        assertNull(primary().interstitial.pending.ad);
        assertNotNull(interstitial().pending.ad);
        assertTrue(AdScheduler.tryShow(page));
    }

    @Test
    public void bothSlotsFailingEndTheRound() {
        AdConfig config = (AdConfig) ((AdConfigEntry[]) AdConfigHolder.instance.entries)[1];
        config.unitId = "";
        config.secondaryUnitId = "";
        assertFalse(AdScheduler.tryShow(page));
        ShadowLooper.idleMainLooper();
        assertFalse(scheduler.sessionActive);
        assertFalse(AdScheduler.tryShow(page));
    }

    @Test
    public void adWaitingTooLongIsDropped() {
        AdScheduler.tryShow(page);
        ShadowLooper.idleMainLooper();
        scheduler.requestTime = AppUtils.now() - 2701L;
        int round = scheduler.sequence;
        assertFalse(AdScheduler.tryShow(page));
        assertTrue(scheduler.sequence > round);
        assertNull(primary().interstitial.pending.ad);
    }

    @Test
    public void adLoadedForAnotherOrientationIsReloaded() {
        AdScheduler.tryShow(page);
        ShadowLooper.idleMainLooper();
        RuntimeEnvironment.setQualifiers("land");
        int round = scheduler.sequence;
        AdScheduler.advanceAndReload(page);
        assertTrue(scheduler.sequence > round);
        assertFalse(scheduler.assetReady);
        ShadowLooper.idleMainLooper();
        assertTrue(scheduler.assetReady);
        assertTrue(AdScheduler.tryShow(page));
    }
}
