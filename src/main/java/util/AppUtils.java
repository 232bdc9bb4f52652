/*
 * Static helpers with no shared state. The link and mail helpers all go through start, which adds
 * the new-task flag when needed and ignores a missing handler.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import app.telbelix.adapters.Dimens;

/** Small static helpers: time, screen kind, links. */
public final class AppUtils {

    /** Wall-clock time in seconds. */
    public static long now() {
        // Integer division drops the milliseconds, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000L;
    }

    /** A large or extra-large screen. */
    public static boolean isTablet(Context context) {
        // The size values rise from small to extra-large, so comparing against LARGE covers both
        // large and extra-large. An undefined size, 0, counts as not a tablet.
        return (getScreenLayout(context) & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenLayout(Context context) {
        return context.getResources().getConfiguration().screenLayout;
    }

    /** The display's orientation; an ad loaded for one orientation is reloaded for the other. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The width the content keeps in landscape: at most the screen width, at least its height. */
    public static int landscapeWidth(Dimens dimens) {
        // 480 is multiplied by scale. For example, with width 1920, height 1080 and scale 2,
        // max(1080, 960) is 1080, and min(1920, 1080) gives 1080.
        return Math.min(dimens.screenWidth, Math.max(dimens.screenHeight, (int) (480 * dimens.scale)));
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the app's page in the store. */
    public static void openMarket(Context context, String packageName) {
        openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName);
    }

    /** Opens a mail to the developer. */
    public static void contactUs(Context context) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@publisher.example")));
    }

    public static void recreateActivity(Activity activity) {
        activity.recreate();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles the intent, the call simply has no effect.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for the link
        }
    }
}
