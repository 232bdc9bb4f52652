/*
 * Drives the start screen under Robolectric. Each test builds a fresh StartPage in setUp, taps a
 * header or drawer view, and lets the main looper run so the click's posted work finishes. It then
 * reads either the next started Intent from the activity's shadow or the newest AlertDialog. Tests
 * that recreate the screen (autorotate, dark theme) take the new instance from the same controller
 * and wait for its data with TestApp.await before checking it. The base class clears the app's
 * singletons after each test.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.TaskRunner;

import base.Preconditions;

import com.solmevel.telbelix.about_settings.AboutPageV2;
import com.solmevel.telbelix.send_progress.ProgressPage;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import settings.AdsSettings;
import storage.LevelState;
import theme.AttrResolver;
import util.AppUtils;

/** The start screen's header and drawer entries (MenuClickListener kinds 0-10), its statistics tab and side menu. */
@RunWith(RobolectricTestRunner.class)
public class StartPageMenuTest extends TestApp {

    /**
     * Kept so tests that recreate the activity can fetch the new instance with controller.get(),
     * while page still points at the first one.
     */
    private ActivityController<StartPage> controller;
    private StartPage page;

    @Before
    public void setUp() {
        // A warm start (the app was last paused under 600 s ago): no rating prompt over the screen, which takes Back.
        Preconditions.lastCheckTime = AppUtils.now();
        // start runs the life-cycle up to resumed and waits for the splash loader's data, so the
        // level list and drawer exist before any test touches them.
        controller = TestApp.start(StartPage.class, null);
        page = controller.get();
    }

    /**
     * Returns null when the click started nothing, for example when it only showed a dialog.
     * getNextStartedActivity removes the Intent it returns, so each call sees only what was
     * started since the previous one.
     */
    private Intent tap(int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * The newest dialog shown anywhere in the run, cast to the AppCompat AlertDialog; if another
     * kind of dialog was shown last, the cast throws.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks one of the DialogInterface.BUTTON_* buttons of the newest dialog, then idles so the
     * listener's work is done before the next assertion.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the drawer's slide frame by frame (each frame's draw runs its settle step, computeScroll); true if open. */
    private boolean drawerOpenWhenSettled() {
        // Twenty frames of 50 ms give the slide about one second of looper time, and computeScroll
        // is called by hand because the test never draws the layout.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            page.drawerLayout.computeScroll();
        }
        return page.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void headerMenuButtonOpensTheDrawerAndBackClosesIt() {
        assertFalse(page.drawerLayout.isDrawerOpen(GravityCompat.START));
        page.headerLayout.touchView.performClick();
        assertTrue(drawerOpenWhenSettled());
        // The first Back is taken by the open drawer and only closes it; only the second Back
        // reaches the activity and finishes it.
        page.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(drawerOpenWhenSettled());
        assertFalse(page.isFinishing());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void headerSettingsButtonOpensAboutAndPrivacyPage() {
        page.headerLayout.settingsButton.performClick();
        assertEquals(AboutPageV2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateContactShareOtherGamesAndAboutGameStartTheirIntents() {
        // The rating Intent carries the app's id as the id query parameter of its data.
        Intent rate = tap(R.id.menu_rate_me);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("com.solmevel.telbelix", rate.getData().getQueryParameter("id"));
        assertEquals(Intent.ACTION_SENDTO, tap(R.id.menu_contact_us).getAction());
        // Share wraps an ACTION_SEND in a chooser; the inner Intent is read back from
        // EXTRA_INTENT, and its text must hold the same id.
        Intent chooser = tap(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.solmevel.telbelix"));
        assertEquals(OtherAppsPage.class.getName(), tap(R.id.menu_other_games).getComponent().getClassName());
        // The about-game link stays encoded: only the kind of Intent is checked.
        Intent about = tap(R.id.menu_about_game);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertNotNull(about.getData());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void autorotateEntryOnTabletSavesAndAppliesTheChoice() {
        // The xlarge-land qualifier makes the screen use its tablet layout, and the autorotate
        // entry is visible there.
        assertTrue(page.useTabletLayout);
        assertEquals(View.VISIBLE, page.findViewById(R.id.menu_autorotate).getVisibility());
        tap(R.id.menu_autorotate);
        SwitchCompat autorotate = dialog().findViewById(R.id.rs_ori_switch);
        assertTrue(autorotate.isChecked());
        // Turning the switch off stores ROT_LOCK as true and recreates the activity; the new
        // instance drops the tablet layout and asks for portrait.
        autorotate.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertTrue(AdsSettings.get(page).prefs.getBoolean("ROT_LOCK", false));
        // After the recreate, controller.get() returns the new activity and page is the stale one.
        StartPage recreated = controller.get();
        assertNotSame(page, recreated);
        TestApp.await(recreated);
        assertFalse(recreated.useTabletLayout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recreated.getRequestedOrientation());
    }

    /** The colour the screen's header is drawn with (?attr/colorPrimary: day #1565C0, night #0D47A1). */
    private static int headerColor(StartPage page) {
        return ((ColorDrawable) page.headerLayout.getBackground()).getColor();
    }

    @Test
    public void darkThemeEntryRecreatesTheScreenWithNightValuesAndBack() {
        assertEquals(0xFF1565C0, headerColor(page));
        tap(R.id.menu_to_dark_theme);
        // The tap stores APP_THM 2, the same number AttrResolver.getThemeType reports for the
        // night theme; the second tap stores 1 and the day header colour returns.
        assertEquals(2, AdsSettings.get(page).prefs.getInt("APP_THM", 0));
        StartPage night = controller.get();
        assertNotSame(page, night);
        TestApp.await(night);
        assertEquals(2, AttrResolver.getThemeType(night.getTheme()));
        assertEquals(0xFF0D47A1, headerColor(night));
        // All three level tiles are rebuilt in the recreated screen.
        assertEquals(3, ((RecyclerView) night.findViewById(R.id.start_level_list)).getChildCount());
        assertEquals(0xFF181818, AttrResolver.resolveColor(android.R.attr.windowBackground, night.getTheme()));

        night.findViewById(R.id.menu_to_dark_theme).performClick();
        ShadowLooper.idleMainLooper();
        // The stale page is only used here as a Context to reach the settings.
        assertEquals(1, AdsSettings.get(page).prefs.getInt("APP_THM", 0));
        StartPage day = controller.get();
        TestApp.await(day);
        assertEquals(0xFF1565C0, headerColor(day));
    }

    @Test
    public void clearProgressEntryClearsStoredStatesAndTiles() throws Exception {
        // The level's state is changed in memory and also saved through TaskRunner 14, as the game
        // saves it; get() waits so the row exists before the dialog is answered.
        LevelState[] levels = (LevelState[]) page.gameConfig.levels;
        levels[0] = new LevelState(0, 7, 0, 0, (byte) 4);
        page.gameStateDatabase.executor.submit(new TaskRunner(14, page.gameStateDatabase, levels[0])).get();
        tap(R.id.menu_clear_progress);
        // Each tap opens a new confirm dialog, and press acts on the newest one, so "No" and "Yes"
        // are tried on separate dialogs.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(levels[0]);
        tap(R.id.menu_clear_progress);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(levels[0]);
        // The DAO read runs on the database's executor, and get() waits for it, so it sees the
        // clear started by the positive button.
        assertTrue(page.gameStateDatabase.executor.submit(() -> page.gameStateDatabase.getGameDao().getAll()).get().isEmpty());
    }

    @Test
    public void sendProgressEntryOpensProgressPageToSendOrReceive() {
        // In the send-progress dialog, the positive button opens ProgressPage with MODE SEND and
        // the negative button opens it with MODE RECEIVE.
        tap(R.id.menu_send_progress);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(ProgressPage.class.getName(), send.getComponent().getClassName());
        assertEquals("SEND", send.getStringExtra("MODE"));
        tap(R.id.menu_send_progress);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("RECEIVE", shadowOf(page).getNextStartedActivity().getStringExtra("MODE"));
    }

    @Test
    public void statisticsTabShowsTheKeptStatsAndClearsThem() {
        AdsSettings stats = AdsSettings.get(page);
        // The fields are set on the settings object, not in prefs. A total of 140 over 2 stat
        // games gives the 70 average shown, with 90 as the maximum and 50 as the minimum.
        stats.completedGames = 4;
        stats.statGames = 2;
        stats.minFillPercent = 50f;
        stats.maxFillPercent = 90f;
        stats.totalFillPercent = 140f;
        // Back from a game: the tab shows the stats it kept.
        controller.pause().resume();
        // Tab 1 is the statistics page of the window pager.
        page.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.windowPager.getCurrentItem());
        TextView text = page.findViewById(R.id.stats_text);
        assertEquals(page.getString(R.string.stats_text, 4, 2, 70f, 90f, 50f), text.getText().toString());
        page.findViewById(R.id.stats_clear).performClick();
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_NEGATIVE);
        // "No" leaves the counters as they were.
        assertEquals(2, stats.statGames);
        page.findViewById(R.id.stats_clear).performClick();
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
        // "Yes" stores 0 in STAT_GAMES, and the text switches to its empty form, which still shows
        // the 4 completed games.
        assertEquals(0, stats.prefs.getInt("STAT_GAMES", -1));
        assertEquals(page.getString(R.string.stats_empty, 4), text.getText().toString());
    }

    @Test
    public void sideMenuKeepsAboveTheNavigationBar() {
        // The window's insets with a 48 px navigation bar, as they reach the screen's layout.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 0, 0, 48)).build();
        // The insets are given to the drawer layout, as the window would give them; the 48 px
        // bottom system-bar inset ends up as guideEnd of the fg_down_inset guideline.
        page.drawerLayout.dispatchApplyWindowInsets(insets);
        View guide = page.findViewById(R.id.fg_down_inset);
        assertEquals(48, ((ConstraintLayout.LayoutParams) guide.getLayoutParams()).guideEnd);
    }
}
