/*
 * Robolectric tests of the about page and its privacy panel. Links are checked through the intent
 * the page starts, read back from the shadow activity as action plus data. Button links are
 * clicked directly, while links inside panel texts are tapped with real touch events at the link's
 * middle. openPanel must run before any tap, because it lays the panel out. Dialog tests click the
 * entry, take the latest dialog and press its buttons, idling the main looper after each step.
 */
package com.solmevel.telbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.solmevel.telbelix.about_settings.AboutPageV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import settings.AdsSettings;
import util.AppUtils;

/** The about page: its links, the privacy panel and each of the panel's entries. */
@RunWith(RobolectricTestRunner.class)
public class AboutPageV2Test extends TestApp {

    private AboutPageV2 page;

    @Before
    public void setUp() {
        // Each test gets a freshly started about page.
        page = TestApp.start(AboutPageV2.class, null).get();
    }

    private String clickedUrl(int id) {
        page.findViewById(id).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Action and data are joined into one string, so a single assert checks both.
        return intent.getAction() + " " + intent.getDataString();
    }

    /** Taps the middle of the link in a text of the privacy panel, as a finger does. */
    private String tappedUrl(int id) {
        TextView view = page.findViewById(id);
        Spanned text = (Spanned) view.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        // This is the middle of the first link's characters, away from its edges; a span over
        // 10..20 gives offset 15.
        int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Adding the padding to layout coordinates gives view coordinates, the reverse of what the
        // touch handling subtracts.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long time = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later, so the text's touch handling sees a complete tap. The
        // link acts on the up.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    private void openPanel() {
        page.findViewById(R.id.about_game_p_settings).performClick();
        View root = page.getWindow().getDecorView();
        // Measuring and laying out the window's root at its current size gives the newly shown
        // panel texts a Layout, which tappedUrl reads to place the tap.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted before the test checks its effect.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog clickForDialog(int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog that the click opened is the most recently shown one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyLinkOpensWithActionView() {
        String view = Intent.ACTION_VIEW + " ";
        assertEquals(view + "https://play.google.com/store/apps/dev?id=0000000000000000000", clickedUrl(R.id.about_game_more));
        assertEquals(view + "https://publisher.example", clickedUrl(R.id.about_game_visit));
        assertEquals(view + "https://publisher.example/privacy_policy?hl=ru", clickedUrl(R.id.about_game_p_policy));
        assertEquals(view + "https://publisher.example/license_compliance?hl=ru", clickedUrl(R.id.about_game_licenses));
        // Mail links are checked only for the send-to action and the mail scheme, not the address.
        assertTrue(clickedUrl(R.id.about_game_contact).startsWith(Intent.ACTION_SENDTO + " mailto:"));

        // The panel's links need the panel shown and laid out first.
        openPanel();
        assertEquals(view + "https://publisher.example/privacy_policy?hl=ru", tappedUrl(R.id.priv_link_intro));
        assertEquals(view + "https://publisher.example/privacy_policy?hl=ru", tappedUrl(R.id.priv_link_policy));
        assertTrue(tappedUrl(R.id.priv_link_contact).startsWith(Intent.ACTION_SENDTO + " mailto:"));
        assertEquals(view + "https://support.google.com/admob/answer/9012903?hl=ru", tappedUrl(R.id.priv_link_ad_technology));
        assertEquals(view + "https://policies.google.com/technologies/partner-sites?hl=ru", tappedUrl(R.id.priv_link_app_info));
    }

    @Test
    public void backClosesTheConsentFormThenThePanelThenThePage() {
        View panel = page.findViewById(R.id.about_game_ad_prefs);
        assertEquals(View.GONE, panel.getVisibility());
        openPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ViewGroup parent = (ViewGroup) page.findViewById(R.id.about_game_root).getParent();
        page.findViewById(R.id.priv_set_mcp).performClick();
        // The form opened by this entry is added beside the page's root, which gives the parent a
        // second child.
        assertEquals(2, parent.getChildCount());
        // Opening the form also sets a cooldown in AdState that reaches at least 299 seconds past
        // now.
        assertTrue(s2.AdState.instance.cooldownUntil >= AppUtils.now() + 299);

        // The first back removes the form and leaves the panel open. The second back hides the
        // panel but keeps the page; only the back button finishes it.
        page.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, parent.getChildCount());
        assertEquals(View.VISIBLE, panel.getVisibility());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.about_game_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void deleteDataConfirmedClearsTheAppsData() {
        openPanel();
        AlertDialog dialog = clickForDialog(R.id.priv_set_delete);
        // The dialog's title is read from the AppCompat alert title view.
        assertEquals(page.getString(R.string.del_dialog_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ActivityManager manager = (ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves the data in place. A fresh dialog is opened for the positive
        // button, because the first one is closed.
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());

        press(clickForDialog(R.id.priv_set_delete), DialogInterface.BUTTON_POSITIVE);
        // The shadow ActivityManager records the clear request, and the test reads that record.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    @Test
    public void otherRequestWritesToUs() {
        openPanel();
        press(clickForDialog(R.id.priv_set_other), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The positive button leads to a send-to intent, which is checked only by its action.
        assertNotNull(intent);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
    }

    @Test
    public void personalisedAdsSwitchIsSavedForTheAdCode() {
        openPanel();
        SwitchCompat adsSwitch = page.findViewById(R.id.priv_set_ads_sw);
        // Personalised ads start switched off.
        assertFalse(adsSwitch.isChecked());
        adsSwitch.performClick();
        // The first click sets both the in-memory consent and the saved USER_CONSENT key.
        assertTrue(AdsSettings.get(RuntimeEnvironment.getApplication()).userConsent);
        assertTrue(AdsSettings.get(page).prefs.getBoolean("USER_CONSENT", false));
        adsSwitch.performClick();
        // The default of true makes this check fail if the key were missing, so the second click
        // must actually write false.
        assertFalse(AdsSettings.get(page).prefs.getBoolean("USER_CONSENT", true));
    }
}
