/*
 * A lazily built process-wide singleton. get creates it once from the application context, and the
 * constructor copies each stored value into a public field, using a default when the key is
 * absent. From then on the fields hold the current values, and changing a field alone stores
 * nothing. The one Editor is kept for the object's whole life, so any apply from any caller
 * commits every edit pending on it.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one instance per process, backed by SharedPreferences. Every field is loaded
 * from its pref key when the instance is created; callers change a field and store it themselves
 * with editor.putX(KEY, value).apply(), or through the save methods below.
 */
public final class AdsSettings {
    public static AdsSettings instance = null;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    /** 2 is night (AppCompatDelegate.MODE_NIGHT_YES), any other value is day. */
    public int theme;
    /** 0 until known; 3 for a user who had opened a level before or whose referrer was checked. */
    public int userSource;
    public boolean referrerChecked;
    public boolean rotationLocked;
    /** 1 is the full keyboard, 0 the anagram input. */
    public int keyboardMode;
    public boolean keySound;
    public boolean introShown;
    public boolean handShown;
    public boolean userConsent;

    public int helpCount;
    public int nextHelpAdCount;
    public long nextHelpAdTime;
    public int gameOpenCount;
    public int nextStartAdCount;
    public long nextStartAdTime;
    /** The time (seconds) before which no interstitial is shown. */
    public long nextAdTime;

    public boolean rateDone;
    public int rateCount;
    public int nextRate;
    public int promoCount;
    public int nextPromo;
    public int completedGames;

    public int statGames;
    /** Negative until a game is recorded. */
    public float minFillPercent;
    public float maxFillPercent;
    public float totalFillPercent;

    public int engagementMinute;
    public int answerCount;

    public int listPosition;
    public int listOffset;

    public AdsSettings(Context context) {
        // Private file "settings"; every key read below lives in it.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // RatingState takes this same editor, so its puts and these share one pending batch.
        editor = prefs.edit();
        theme = prefs.getInt("APP_THM", 0);
        userSource = prefs.getInt("USER_SRC", 0);
        referrerChecked = prefs.getBoolean("REF_CHECKED", false);
        rotationLocked = prefs.getBoolean("ROT_LOCK", false);
        keyboardMode = prefs.getInt("KEYBRD", 0);
        // Key sound defaults to on; every other flag defaults to off.
        keySound = prefs.getBoolean("KEY_SND", true);
        introShown = prefs.getBoolean("INI_HELP", false);
        handShown = prefs.getBoolean("INI_HAND", false);
        userConsent = prefs.getBoolean("USER_CONSENT", false);
        helpCount = prefs.getInt("HELP_COUNT", 0);
        nextHelpAdCount = prefs.getInt("NEXT_HELP_AD_COUNT", 0);
        nextHelpAdTime = prefs.getLong("NEXT_HELP_AD", 0L);
        gameOpenCount = prefs.getInt("GAME_OPEN", 0);
        nextStartAdCount = prefs.getInt("NEXT_START_AD_COUNT", 0);
        nextStartAdTime = prefs.getLong("NEXT_START_AD", 0L);
        nextAdTime = prefs.getLong("NEXT_AD", 0L);
        rateDone = prefs.getBoolean("RATE_DONE", false);
        rateCount = prefs.getInt("RATE_COUNT", 0);
        nextRate = prefs.getInt("NEXT_RATE", 0);
        promoCount = prefs.getInt("PROMO_COUNT", 0);
        nextPromo = prefs.getInt("NEXT_PROMO", 0);
        completedGames = prefs.getInt("COMP_GAMES", 0);
        statGames = prefs.getInt("STAT_GAMES", 0);
        // The -1 default marks that no game has been recorded yet, so the first recorded game can
        // set the minimum outright.
        minFillPercent = prefs.getFloat("STAT_MIN", -1f);
        maxFillPercent = prefs.getFloat("STAT_MAX", 0f);
        totalFillPercent = prefs.getFloat("STAT_TOTAL", 0f);
        engagementMinute = prefs.getInt("ENG1_DAT", 0);
        answerCount = prefs.getInt("INI_ANS", 0);
        listPosition = prefs.getInt("LIST_POS", 0);
        listOffset = prefs.getInt("LIST_OFFSET", 0);
    }

    /**
     * synchronized so that two threads calling it first cannot build two instances with separate
     * editors.
     */
    public static synchronized AdsSettings get(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so the singleton keeps no screen
            // alive; the caller's context is used only when there is none.
            Context app = context.getApplicationContext();
            instance = new AdsSettings(app != null ? app : context);
        }
        return instance;
    }

    /** Sets and stores the time of the next interstitial. */
    public void scheduleNextAd(long time) {
        nextAdTime = time;
        // apply writes to disk in the background, and the field is already updated for readers in
        // memory.
        editor.putLong("NEXT_AD", time).apply();
    }

    public void saveListPosition(int position, int offset) {
        listPosition = position;
        listOffset = offset;
        editor.putInt("LIST_POS", position).putInt("LIST_OFFSET", offset).apply();
    }

    public void saveStats() {
        // Writes only the four stat fields; callers must update them in memory first.
        editor.putInt("STAT_GAMES", statGames).putFloat("STAT_MIN", minFillPercent)
                .putFloat("STAT_MAX", maxFillPercent).putFloat("STAT_TOTAL", totalFillPercent).apply();
    }
}
