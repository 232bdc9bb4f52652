/*
 * Theme helpers. The saved theme setting becomes AppCompat's default night mode, and each screen
 * keeps the returned mode as a stamp. restoreTheme later recreates the screen when the saved
 * setting no longer matches that stamp. The other methods read values from a resolved theme or
 * from the configuration.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;

import settings.AdsSettings;

/**
 * Applies the saved day/night theme to a screen and reads theme values.
 */
public final class AttrResolver {
    /** Set before a recreate() that the app starts itself, cleared by the recreated screen. */
    public static boolean themeChanging = false;

    /**
     * Applies the saved theme (AdsSettings.theme: 2 night, else day) again before super.onCreate;
     * returns its night mode, which restoreTheme compares later. Every screen gets the same theme,
     * whatever the flag its caller passes.
     */
    public static int applyTheme(Activity activity, boolean gameScreen) {
        return applyTheme(activity);
    }

    /**
     * Sets the saved theme as the default night mode. BaseActivity calls it as a screen is attached,
     * before AppCompat fixes the screen's configuration; screens already open follow the change.
     */
    public static int applyTheme(Context context) {
        int mode = savedMode(context);
        AppCompatDelegate.setDefaultNightMode(mode);
        return mode;
    }

    /** Recreates the activity when the saved theme differs from the stamp; returns true then. */
    public static boolean restoreTheme(int stamp, Activity activity) {
        // stamp is the value applyTheme returned when the screen was built. If it equals the saved
        // mode, the screen already shows the saved theme.
        if (savedMode(activity) == stamp) {
            return false;
        }
        activity.recreate();
        return true;
    }

    private static int savedMode(Context context) {
        // Any theme value other than 2 falls back to day.
        return AdsSettings.get(context).theme == 2
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
    }

    /** 2 for a night theme, 1 for a day theme. */
    public static int getThemeType(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // isLightTheme resolves to a boolean whose data is 0 for false. A theme that lacks the
        // attribute counts as day.
        if (theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true) && value.data == 0) {
            return 2;
        }
        return 1;
    }

    public static int resolveColor(int attr, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // The return value is ignored, so an attribute the theme lacks yields data's initial 0.
        // With resolveRefs set to true, a reference is followed to its final value.
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    /** The night bits of the current configuration (Configuration.UI_MODE_NIGHT_*). */
    public static int getNightModeFlag(Context context) {
        // The mask drops the size bits and the other uiMode bits, leaving UI_MODE_NIGHT_YES, NO or
        // UNDEFINED.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
