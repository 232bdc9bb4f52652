/*
 * Exercises the start screen's remote-driven features: how often the remote config is fetched, the
 * rating prompt's answers and reminder timing, how often the offer dialog may show, and how the
 * install referrer result is saved. Tests set RatingState, PromoState or AdsSettings fields
 * directly, or put defaults into FirebaseRemoteConfig. They then trigger the screen through pause
 * and resume or its own methods, and idle the main looper before checking views and prefs. The
 * prompt is looked up inside the screen's container on every call, so null means it has been
 * removed.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import base.Preconditions;
import promo.PromoState;
import ratings.RatingState;
import settings.AdsSettings;
import util.AppUtils;

/**
 * The start screen's rating prompt, offer, install referrer and remote-config fetch, as StartPage
 * runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPageOffersTest extends TestApp {

    private ActivityController<StartPage> controller;
    private StartPage page;

    @Before
    public void setUp() {
        // A warm start (the app was last paused under 600 s ago): no prompt before the test asks for one.
        Preconditions.lastCheckTime = AppUtils.now();
        controller = TestApp.start(StartPage.class, null);
        page = controller.get();
    }

    /**
     * Returns null once the prompt is dismissed, because the container then holds no view with
     * that id.
     */
    private View prompt() {
        return page.findViewById(R.id.start_screen_container).findViewById(R.id.rate_prompt);
    }

    private String promptTitle() {
        return ((TextView) prompt().findViewById(R.id.rate_prompt_title)).getText().toString();
    }

    @Test
    public void remoteConfigIsFetchedOnEverySecondCall() {
        RatingState rating = RatingState.instance;
        // The counter may already have been advanced by earlier starts, so its parity decides
        // which call fetches. If calls is even, the first call sets remoteState to 1 and the
        // second leaves it at 0; if calls is odd, the reverse happens.
        int calls = page.fetchCounter;
        rating.remoteState = 0;
        page.fetchRemoteConfig();
        ShadowLooper.idleMainLooper();
        // The app's default rating mode is 1; only odd calls fetch and apply it.
        assertEquals((calls & 1) == 0 ? 1 : 0, rating.remoteState);
        rating.remoteState = 0;
        page.fetchRemoteConfig();
        ShadowLooper.idleMainLooper();
        assertEquals((calls & 1) == 0 ? 0 : 1, rating.remoteState);
    }

    @Test
    public void ratingPromptAsksThenRemindsAndSavesAnswers() {
        RatingState rating = RatingState.instance;
        // Remote mode 1 allows the prompt. Local state 0 gets the first-time title when the call
        // is forced.
        rating.setRemoteState(1);
        rating.setLocalState(0, 0);
        page.showRatingIfNeeded(true);
        assertEquals(page.getString(R.string.rate_prompt_title_first), promptTitle());

        // "No" on the first prompt stores local state 1 and a next prompt time 259200 s (three
        // days) ahead; the 5 s slack covers the clock moving during the test.
        prompt().findViewById(R.id.rate_prompt_no).performClick();
        assertNull(prompt());
        AdsSettings settings = AdsSettings.get(page);
        assertEquals(1, settings.prefs.getInt("RATE_LOCAL", -1));
        long next = settings.prefs.getLong("RATE_NEXT_PROMPT", -1L);
        assertTrue(Math.abs(next - (AppUtils.now() + 259200L)) < 5);

        // Unforced, the reminder waits for its time.
        page.showRatingIfNeeded(false);
        assertNull(prompt());
        // Moving the next prompt time into the past lets the unforced call show the reminder.
        rating.setNextPromptTime(AppUtils.now() - 1);
        page.showRatingIfNeeded(false);
        assertEquals(page.getString(R.string.rate_prompt_title_again), promptTitle());

        prompt().findViewById(R.id.rate_prompt_no).performClick();
        // Days since the epoch, the unit the stored state keeps.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        // The second "No" puts today's day number above the low four bits and state 2 in them; for
        // day 20000 that is 320002. After this, even a forced call shows nothing.
        assertEquals((today << 4) | 2, settings.prefs.getInt("RATE_LOCAL", -1));
        page.showRatingIfNeeded(true);
        assertNull(prompt());
    }

    @Test
    public void ratingPromptOffRemotelyOrAnsweredLongAgo() {
        RatingState rating = RatingState.instance;
        // Remote mode 2 keeps the prompt hidden even when the call is forced.
        rating.setRemoteState(2);
        rating.setLocalState(0, 0);
        page.showRatingIfNeeded(true);
        assertNull(prompt());

        // An answer more than 360 days old becomes a reminder, due three days later.
        rating.setRemoteState(1);
        int today = (int) (System.currentTimeMillis() / 86400000L);
        // The answer is 361 days old, one past the 360-day limit, so the forced call resets the
        // state to 1. It sets the next time past now plus 259000 s, which leaves 200 s of slack
        // under three days.
        rating.setLocalState(2, today - 361);
        page.showRatingIfNeeded(true);
        assertEquals(1, rating.localState & 0xF);
        assertTrue(rating.nextPromptTime > AppUtils.now() + 259000L);
        assertEquals(page.getString(R.string.rate_prompt_title_again), promptTitle());

        // Back closes the prompt without an answer and leaves the screen open.
        page.getOnBackPressedDispatcher().onBackPressed();
        assertNull(prompt());
        assertFalse(page.isFinishing());
        assertEquals(1, rating.localState & 0xF);
    }

    /** The remote config names the offer (the rating prompt off). */
    private static void configNames(long offer) {
        Map<String, Object> config = new HashMap<>();
        config.put("rate_mode", 2L);
        config.put("promo_type", offer);
        config.put("promo_format", "https://127.0.0.1/offer?a=%s&b=%s");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
    }

    /**
     * Returns to the start screen the times given, the given seconds apart (the app's clock is the real one: the
     * last showing is moved back instead); the offers it showed.
     */
    private int returns(int times, int seconds) {
        // The number of dialogs shown so far in the run; the difference afterwards is the number
        // of offers these returns showed.
        int before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < times; i++) {
            // lastShown is pushed back by the gap, so each return looks that many seconds later
            // than the one before. Until the offer is first handled, PromoState may not exist yet.
            if (PromoState.instance != null) PromoState.instance.lastShown -= seconds;
            controller.pause().resume();
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void offerShowsFiveTimesAMinuteApartAndOnceEndedDoesNotComeBack() {
        // A 61 s gap always clears the one-minute spacing, so only the five-showing limit holds
        // offer type 2 back.
        configNames(2);
        assertEquals(5, returns(20, 61));
        assertEquals(0, returns(20, 61));

        // Returns within a minute show it once; its window of 100 returns ends it.
        configNames(3);
        // With no gap, only one showing fits before the 100-return window closes; after that, even
        // returns a minute apart show nothing.
        assertEquals(1, returns(110, 0));
        assertEquals(0, returns(10, 61));

        // "Открыть" follows the link and ends the offer.
        configNames(4);
        // At least one showing is needed so that the latest dialog is the offer.
        assertTrue(returns(2, 61) > 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(0, returns(20, 61));
    }

    @Test
    public void installReferrerResultIsSaved() {
        AdsSettings settings = AdsSettings.get(page);
        // Reset to a first run: the source is unknown and the referrer has not been checked.
        settings.userSource = 0;
        settings.gameOpenCount = 0;
        settings.referrerChecked = false;
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // No store on this machine: the referrer service answers that it is unavailable.
        assertTrue(settings.prefs.getBoolean("REF_CHECKED", false));
        assertEquals(0, settings.userSource);
        // The unavailable answer reaches prefs as user source 3 on the next resume, while the
        // in-memory field was still 0 after the first.
        controller.pause().resume();
        assertEquals(3, settings.prefs.getInt("USER_SRC", 0));
    }
}
