/*
 * Shared base for the Robolectric tests: it clears static state after each test, starts pages and
 * waits for their data, and opens levels by tapping the start screen. reset nulls the app's
 * singletons and static counters and sets the night mode back, because classes stay loaded between
 * tests. start, openLevel, await and until drive the main looper by hand and sleep in real time
 * between idles, because the data is loaded off the main thread. Each waiting loop stops after
 * 2000 rounds of 5 ms.
 */
package com.solmevel.telbelix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.emoji2.text.PageLoader;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: one Robolectric run keeps the classes loaded between tests, so the app's singletons are
 * dropped after each test (the next test's GlobalApp makes them again, as a new process would); pages that wait
 * for the app's data (loaded off the main thread, as GlobalApp starts it) are run until it is there.
 */
public abstract class TestApp {

    @After
    public void resetAfter() {
        reset();
    }

    public static void reset() {
        settings.AdsSettings.instance = null;
        app.telbelix.adapters.Dimens.instance = null;
        common.FontProvider.instance = null;
        common.DataCategory.instance = null;
        config.AdConfigHolder.instance = null;
        app.ads.AdScheduler.instance = null;
        ratings.RatingState.instance = null;
        promo.PromoState.instance = null;
        session.SessionManager.instance = null;
        logging.Logger.instance = null;
        policy.AppCachePolicy.instance = null;
        audio.AudioContext.instance = null;
        ui.ButtonBackgrounds.instance = null;
        // Zero makes the next start count as cold, unless a test's setUp sets the time again.
        base.Preconditions.lastCheckTime = 0L;
        theme.AttrResolver.themeChanging = false;
        analytics.GameStats.solvedCount = 0;
        app.ui.background.MultiTypeHolder.connectivityInstance = null;
        progressdialog.RecentSendLimiter.sendTimestamps.clear();
        // Night mode is global to AppCompat and theme tests change it, so it is set back to
        // unspecified.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /** Builds the page from the intent (null: none), runs its life-cycle and waits for its data. */
    public static <T extends Activity> ActivityController<T> start(Class<T> page, Intent intent) {
        // setup runs create, start, post-create, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        await(controller.get());
        return controller;
    }

    /** The start screen that levels are opened from, once started. */
    protected ActivityController<StartPage> startScreen;

    /**
     * Opens the level as a user does: the start screen (started, or returned to), then its tile; the start screen
     * stays behind, stopped.
     */
    @SuppressWarnings("unchecked")
    protected <T extends AlvoliaPage> ActivityController<T> openLevel(int level) {
        // The first call starts the screen; later calls bring a stopped screen back through
        // restart and resume.
        if (startScreen == null) {
            startScreen = start(StartPage.class, null);
        } else if (!startScreen.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            startScreen.restart().resume();
        }
        ((RecyclerView) startScreen.get().findViewById(R.id.start_level_list)).getChildAt(level).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(startScreen.get()).getNextStartedActivity();
        if (intent == null) {
            // A solved level asks first whether to clear it: "No" opens it as it is.
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(startScreen.get()).getNextStartedActivity();
        }
        startScreen.pause().stop();
        try {
            // The class is taken from the Intent's component, and T only casts it, so a mismatch
            // shows up as a ClassCastException at the caller.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the page's loader has handed it the app's data (at most 10 s). */
    public static void await(Activity page) {
        // Only StartPage and AlvoliaPage have a loader; any other page skips the wait and is idled
        // once.
        PageLoader loader = page instanceof StartPage ? ((StartPage) page).splashHelper
                : page instanceof AlvoliaPage ? ((AlvoliaPage) page).rootContentHelper : null;
        // At most 2000 rounds of 5 ms, about 10 s. Unlike until, running out is not an error, and
        // the page is used as it stands.
        for (int i = 0; loader != null && loader.waiting && i < 2000; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // This idle does not advance the looper clock, so only work already due runs.
            ShadowLooper.idleMainLooper();
        }
        // A last idle runs whatever the hand-over of the data posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, its clock along with the real one, until the condition holds (work on the app's
     * executor, the network or delayed steps; at most 10 s).
     */
    public static void until(BooleanSupplier condition) {
        // Each round advances the looper clock by 5 ms alongside the 5 ms sleep, so delayed steps
        // fire roughly when they would in real time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 2000 rounds of 5 ms give the roughly 10 s limit; beyond that, the test fails.
            if (i == 2000) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
    }
}
