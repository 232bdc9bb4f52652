/*
 * Writes each engagement event number to the Android log under the StatsReporter tag; the private
 * constructor leaves it a static utility with no state.
 */
package analytics;

import android.util.Log;

/**
 * Engagement events of GameStats: 3/4 engagement reached, 5/6 its window closed, 7/8 answer
 * counting ended (the pair member depends on the settings' userSource). No analytics service is
 * linked, so the events go to the log.
 */
public final class StatsReporter {
    private StatsReporter() {}

    public static void report(int event) {
        Log.i("StatsReporter", "event " + event);
    }
}
