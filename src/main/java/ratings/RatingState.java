/*
 * One shared instance holds the prompt's state in memory. update creates it, and attach loads it
 * from the settings' prefs and takes their editor. Every setter then writes all three values back
 * together.
 */
package ratings;

import android.app.Activity;
import android.content.SharedPreferences;

import settings.AdsSettings;

/**
 * State of the start screen's rating prompt. localState: low 4 bits the user's decision (0 never
 * asked, 1 asked and put off, 2 answered), higher bits the day (since the epoch) of the answer.
 * remoteState: low 4 bits the remote config's mode (0 no prompt, 1 prompt and reminder, 2 off).
 * nextPromptTime: seconds of the next unforced prompt, -1 if none is scheduled.
 */
public final class RatingState {

    public static RatingState instance;

    public int localState;
    public int remoteState;
    public long nextPromptTime;
    /** Where the state is kept; null until a screen attaches. */
    public SharedPreferences.Editor editor;

    public RatingState() {
        this.localState = 0;
        this.remoteState = 0;
        this.nextPromptTime = -1L;
    }

    /** Makes sure the shared state exists; it knows nothing stored until a screen attaches. */
    public static void update() {
        if (instance == null) {
            instance = new RatingState();
        }
    }

    /** Loads the stored state through the screen's settings and keeps them for saving. */
    public void attach(Activity activity) {
        // Reads from the AdsSettings prefs file, so these keys sit beside the other settings and
        // share its editor.
        AdsSettings settings = AdsSettings.get(activity);
        localState = settings.prefs.getInt("RATE_LOCAL", 0);
        remoteState = settings.prefs.getInt("RATE_REMOTE", 0);
        nextPromptTime = settings.prefs.getLong("RATE_NEXT_PROMPT", -1L);
        editor = settings.editor;
    }

    public void setLocalState(int decision, int day) {
        // The decision keeps the low 4 bits under the day: decision 2 on day 100 stores 100 * 16 +
        // 2 = 1602. Decisions above 15 lose their high bits.
        localState = (day << 4) | (decision & 0xF);
        save();
    }

    public void setRemoteState(int mode) {
        // Only the low 4 bits are kept, so 0x12 becomes 2.
        remoteState = mode & 0xF;
        save();
    }

    public void setNextPromptTime(long time) {
        nextPromptTime = time;
        save();
    }

    /**
     * Before attach the editor is null, so changes stay in memory only; apply writes in the
     * background.
     */
    private void save() {
        if (editor != null) {
            editor.putInt("RATE_LOCAL", localState).putInt("RATE_REMOTE", remoteState)
                    .putLong("RATE_NEXT_PROMPT", nextPromptTime).apply();
        }
    }
}
