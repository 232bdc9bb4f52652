/*
 * Opens the game end page with a fill percent extra and checks what it shows and which activity
 * each button starts. There are three modes, normal, rating request and offer of another game, and
 * the endType field reports them as 1, 3 and 2. AdsSettings decides the mode: the tests set
 * rateDone, nextPromo and completedGames on the object AdsSettings.get returns before opening a
 * page, then read the preference keys the page writes. Each started intent is taken with next,
 * which removes it from Robolectric's queue, so consecutive checks see consecutive launches.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.solmevel.telbelix.tablet.GameEndPageTablet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.solmevel.telbelix.layouts.GameEndLayout;

import promo.LetterIndex;
import settings.AdsSettings;
import util.AppUtils;

/**
 * The end page as a solved level opens it: the result and stats, and the three modes that the
 * settings choose (normal, rating request, offer of another game) with each of their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEndPageTest extends TestApp {

    private final Context app = RuntimeEnvironment.getApplication();
    private AdsSettings settings;

    @Before
    public void setUp() {
        // Fetched fresh for each test; the pages see the same settings, so fields set here choose
        // the end mode.
        settings = AdsSettings.get(app);
    }

    private ActivityController<? extends GameEndPage> open(Class<? extends GameEndPage> page, float fillPercent) {
        // The fill percent reaches the page as a float extra, and page may be the tablet subclass.
        return TestApp.start(page, new Intent(app, page).putExtra("solmevel.fill_percent", fillPercent));
    }

    private static String text(GameEndPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Intent next(GameEndPage page) {
        // Returns null when nothing was started, and consumes the intent it returns.
        return shadowOf(page).getNextStartedActivity();
    }

    private static void assertStartPage(Intent intent) {
        assertEquals(StartPage.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, which return to an existing start screen instead of
        // stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    private static void assertStore(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + packageName, intent.getDataString());
    }

    private static void assertContactUs(Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertTrue(intent.getDataString().startsWith("mailto:"));
    }

    @Test
    public void resultTextAndStatsFollowTheFillPercent() {
        // rateDone together with nextPromo 100 keeps all three pages in normal mode, so only the
        // message varies.
        settings.rateDone = true;
        settings.nextPromo = 100;
        // Fill percents of 95, 75 and 50 each get a different message.
        assertEquals("Отлично!", text(open(GameEndPage.class, 95f).get(), R.id.game_end_level_message));
        assertEquals("Хорошо!", text(open(GameEndPage.class, 75f).get(), R.id.game_end_level_message));
        assertEquals("Сканворд решён!", text(open(GameEndPage.class, 50f).get(), R.id.game_end_level_message));

        SharedPreferences prefs = settings.prefs;
        // Three pages were opened: the minimum is 50, the maximum 95 and the total 95+75+50 = 220.
        assertEquals(3, prefs.getInt("STAT_GAMES", 0));
        assertEquals(50f, prefs.getFloat("STAT_MIN", -1f), 0f);
        assertEquals(95f, prefs.getFloat("STAT_MAX", 0f), 0f);
        assertEquals(220f, prefs.getFloat("STAT_TOTAL", 0f), 0f);
        assertEquals(3, prefs.getInt("COMP_GAMES", 0));
    }

    @Test
    public void normalEndContinuesSharesContactsAndCloses() {
        settings.rateDone = true;
        settings.nextPromo = 100;
        GameEndPage page = open(GameEndPage.class, 100f).get();
        assertEquals(1, page.endType);
        assertEquals(page.getString(R.string.txtRegEndContinue), text(page, R.id.game_end_button));

        page.findViewById(R.id.game_end_main_image).performClick();
        // In normal mode the main image starts nothing.
        assertNull(next(page));
        page.findViewById(R.id.game_end_button).performClick();
        assertStartPage(next(page));
        page.findViewById(R.id.game_end_contact_us).performClick();
        assertContactUs(next(page));

        page.findViewById(R.id.game_end_share).performClick();
        Intent chooser = next(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with this app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.solmevel.telbelix"));

        page.findViewById(R.id.game_end_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void ratingRequestRatesInTheStoreOrDeclines() {
        // Never rated, and more games completed than the next prompt waits for.
        ActivityController<? extends GameEndPage> controller = open(GameEndPage.class, 80f);
        GameEndPage page = controller.get();
        // With fresh settings the first completed game brings up the rating request.
        assertEquals(3, page.endType);
        assertEquals(page.getString(R.string.txtRateEndButton), text(page, R.id.game_end_button));
        assertEquals(1, settings.prefs.getInt("RATE_COUNT", 0));
        // Completed games go from 0 to 1, and the next prompt is set 8 games later, at 9.
        assertEquals(1 + 8, settings.prefs.getInt("NEXT_RATE", 0));

        page.findViewById(R.id.game_end_contact_us).performClick();
        // In this mode the second button declines and goes to the start page instead of writing
        // mail.
        assertStartPage(next(page));

        long now = AppUtils.now();
        page.findViewById(R.id.game_end_button).performClick();
        assertStore(next(page), "com.solmevel.telbelix");
        assertTrue(settings.prefs.getBoolean("RATE_DONE", false));
        // Rating also pushes the next ad at least the configured interval past now.
        assertTrue(settings.prefs.getLong("NEXT_AD", 0L) >= now + config.AdConfigHolder.getIntervalSeconds());
        // Back from the store, the page goes on to the start screen.
        controller.pause().resume();
        assertStartPage(next(page));

        // The main image opens the same store page as the button.
        page.findViewById(R.id.game_end_main_image).performClick();
        assertStore(next(page), "com.solmevel.telbelix");
        // Rated: the next end page does not ask again.
        settings.completedGames = 50;
        settings.nextPromo = 100;
        assertEquals(1, open(GameEndPage.class, 80f).get().endType);
    }

    @Test
    public void offerOfAnotherGameOpensItsStorePage() {
        settings.rateDone = true;
        // Already rated and with 4 completed games, this fifth game brings up the offer, here on
        // the tablet page.
        settings.completedGames = 4;
        ActivityController<? extends GameEndPage> controller = open(GameEndPageTablet.class, 60f);
        GameEndPage page = controller.get();
        assertEquals(2, page.endType);
        assertEquals(page.getString(LetterIndex.appNames[0]), text(page, R.id.game_end_app_title));
        assertEquals(page.getString(R.string.txtOurOtherGame), text(page, R.id.game_end_long_text));
        assertEquals(1, settings.prefs.getInt("PROMO_COUNT", 0));
        // The next offer waits 10 games past the 5 now completed.
        assertEquals(5 + 10, settings.prefs.getInt("NEXT_PROMO", 0));

        // The image, the title and the helper image all open the first listed game's store page.
        for (int id : new int[] {R.id.game_end_main_image, R.id.game_end_app_title, R.id.game_end_helper_image}) {
            page.findViewById(id).performClick();
            assertStore(next(page), LetterIndex.appPackages[0]);
        }
        page.findViewById(R.id.game_end_contact_us).performClick();
        assertContactUs(next(page));
        page.findViewById(R.id.game_end_button).performClick();
        assertStartPage(next(page));
        // Returning after a pause goes to the start screen again, and nothing else was started.
        controller.pause().resume();
        assertStartPage(next(page));
        assertNull(next(page));
    }

    /** A short landscape phone with large text: the rating picture and the other game's icon still fit the page. */
    @Test
    @Config(qualifiers = "w568dp-h320dp-xhdpi")
    public void imagesFitALandscapePageWithLargeText() {
        // Font scale 1.3 on the short landscape screen makes the tightest case.
        RuntimeEnvironment.setFontScale(1.3f);
        GameEndPage rating = open(GameEndPage.class, 80f).get();
        // With completed games at 4, the second page shows the offer instead of another rating
        // request.
        settings.completedGames = 4;
        GameEndPage offer = open(GameEndPage.class, 80f).get();
        assertEquals(3, rating.endType);
        assertEquals(2, offer.endType);
        for (GameEndPage page : new GameEndPage[] {rating, offer}) {
            GameEndLayout body = page.findViewById(R.id.game_end_root);
            View image = body.mainImage;
            // In both directions the picture's measured size must lie between zero and the root
            // layout's laid-out size.
            assertTrue(image.getMeasuredWidth() >= 0 && image.getMeasuredWidth() <= body.getWidth());
            assertTrue(image.getMeasuredHeight() >= 0 && image.getMeasuredHeight() <= body.getHeight());
        }
    }
}
