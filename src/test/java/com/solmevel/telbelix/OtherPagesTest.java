/*
 * Covers the about and ad settings pages in their phone and tablet classes, the other-games list,
 * and the error screen shown when the app object is not GlobalApp or the level pack is empty. Link
 * checks go through clickedUrl, which clicks a view and reports the action and data of the intent
 * that click started.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.telbelix.send_progress.ProgressPage;
import com.solmevel.telbelix.tablet.AboutPageTablet;
import com.solmevel.telbelix.tablet.AdPageTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import promo.LetterIndex;
import settings.AdsSettings;
import storage.LevelState;

/** The older about and ad pages, the other-games list and the error page. */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest extends TestApp {


    private static String clickedUrl(Activity page, int id) {
        page.findViewById(id).performClick();
        // Takes and removes the next started intent; if the click started nothing it is null, and
        // the next line throws.
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void aboutPageOpensThePrivacyPolicyAndGoesBack() {
        // The phone and tablet classes run the same checks.
        for (Class<? extends AboutPage> type : new Class[] {AboutPage.class, AboutPageTablet.class}) {
            AboutPage page = TestApp.start(type, null).get();
            assertEquals(Intent.ACTION_VIEW + " http://app-maker.example/app_policies/privacy_policy.html?hl=ru",
                    clickedUrl(page, R.id.about_game_user_policy));
            // The back handler is called with null and must finish the page.
            page.OnGoBack(null);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void adPageSavesThePersonalisedAdsSwitchAndOpensItsLinks() {
        AdPage page = TestApp.start(AdPage.class, null).get();
        Switch adsSwitch = page.findViewById(R.id.personalized_ads_switch);
        // Fresh settings start with consent off.
        assertFalse(adsSwitch.isChecked());
        adsSwitch.performClick();
        // The click sets consent both in memory and in the saved preferences.
        assertTrue(AdsSettings.get(page).userConsent);
        assertTrue(AdsSettings.get(page).prefs.getBoolean("USER_CONSENT", false));
        assertEquals(Intent.ACTION_VIEW + " http://support.google.com/admob/answer/9012903?hl=ru",
                clickedUrl(page, R.id.ad_settings_ad_providers));
        assertEquals(Intent.ACTION_VIEW + " http://policies.google.com/technologies/partner-sites?hl=ru",
                clickedUrl(page, R.id.ad_settings_data_processing));
        page.OnGoBack(null);
        assertTrue(page.isFinishing());

        AdPage tablet = TestApp.start(AdPageTablet.class, null).get();
        adsSwitch = tablet.findViewById(R.id.personalized_ads_switch);
        // The tablet page reads the consent saved by the first page, so its switch starts on.
        assertTrue(adsSwitch.isChecked());
        adsSwitch.performClick();
        // AdsSettings.get(page) reaches the same preferences, which now show consent turned off.
        assertFalse(AdsSettings.get(page).prefs.getBoolean("USER_CONSENT", true));
    }

    @Test
    public void otherGameOpensItsStorePage() {
        OtherAppsPage page = TestApp.start(OtherAppsPage.class, null).get();
        RecyclerView list = page.findViewById(R.id.other_apps_list);
        // Every listed game gets its own row, and all rows are laid out at once.
        assertEquals(LetterIndex.appPackages.length, list.getChildCount());
        TextView name = list.getChildAt(1).findViewById(R.id.other_apps_item_name);
        assertEquals(page.getString(LetterIndex.appNames[1]), name.getText().toString());
        // Clicking the second row opens the store page of the second package.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + LetterIndex.appPackages[1], intent.getDataString());
    }

    /**
     * The plain Application takes the place of GlobalApp, so each page falls back to its error
     * screen.
     */
    @Test
    @Config(application = Application.class)
    public void errorPageWhenTheAppIsNotGlobalApp() {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        assertEquals(page.getString(R.string.txtSomethingWrong), ((TextView) page.findViewById(R.id.ep_something_wrong)).getText().toString());
        page.findViewById(R.id.ep_restart_instructions).performClick();
        // The dialog shows only after queued main-looper work runs.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(clickedUrl(page, R.id.ep_contact_us).startsWith(Intent.ACTION_SENDTO + " mailto:"));

        // AlvoliaPage is given a level extra, and both it and ProgressPage must show the same
        // error text.
        Intent level = new Intent(page, AlvoliaPage.class).putExtra("solmevel.levelToStart", 0);
        for (Activity other : new Activity[] {Robolectric.buildActivity(AlvoliaPage.class, level).setup().get(),
                Robolectric.buildActivity(ProgressPage.class).setup().get()}) {
            assertEquals(page.getString(R.string.txtSomethingWrong), ((TextView) other.findViewById(R.id.ep_something_wrong)).getText().toString());
        }
    }

    @Test
    public void errorPageWhenTheLevelPackIsEmpty() {
        GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
        // Waits for appState.finished before swapping in an empty level array for the start page
        // to find.
        TestApp.until(() -> app.appState.finished);
        app.appState.levelStates.data = new LevelState[0];
        StartPage page = TestApp.start(StartPage.class, null).get();
        assertEquals(page.getString(R.string.txtNoLevels), ((TextView) page.findViewById(R.id.ep_something_wrong)).getText().toString());
    }
}
