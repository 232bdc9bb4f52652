/*
 * Loads the engagement and answer-count state from AdsSettings once and turns its sentinel values
 * into flags. solvedCount is static, so it lasts for the whole process and a new instance can only
 * raise it.
 */
package analytics;

import android.content.Context;

import settings.AdsSettings;

/**
 * Answer counters behind the engagement events. ENG1_DAT holds 0 until the engagement minute is
 * recorded and -1 once its window closed; INI_ANS holds the answers counted so far, -1 once done.
 */
public final class GameStats {
    /** Correct answers counted in this process, starting from the saved count. */
    public static int solvedCount = 0;

    public final AdsSettings settings;
    public boolean engagementPending;
    public int engagementMinute;
    public boolean engagementTracking;
    public boolean answersTracking;
    public int reportedAnswers;

    public GameStats(Context context) {
        settings = AdsSettings.get(context);
        engagementMinute = settings.engagementMinute;
        // A minute of 0 is still pending and -1 means the window closed; any other value is a
        // recorded minute that is still tracked.
        engagementPending = engagementMinute == 0;
        engagementTracking = engagementMinute != -1;
        // A negative saved count means answer counting is over.
        answersTracking = settings.answerCount >= 0;
        // Clamped so that the -1 sentinel reads as zero answers.
        reportedAnswers = Math.max(0, settings.answerCount);
        if (solvedCount < reportedAnswers) solvedCount = reportedAnswers;
    }
}
