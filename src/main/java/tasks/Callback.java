/*
 * A single Runnable class in which kind picks the job and owner is cast to that job's screen. The
 * jobs are clearing the game screen's keep-screen-on flag, closing the progress page, and
 * resetting the progress page's receive state. Kinds without a case do nothing.
 */
package tasks;

import android.view.WindowManager;

import com.solmevel.telbelix.AlvoliaPage;
import com.solmevel.telbelix.send_progress.ProgressPage;

import java.util.Arrays;

/**
 * The app's small runnables, merged by R8 under one name; kind selects the job and owner is the
 * object it works on. 20: the game screen was idle for 4 minutes, so the screen may turn off.
 * 29 (AlvoliaController, the answer history's callback) and 28 (AppData, posted 500 ms after
 * start-up, when the data is already handed on by AppData.refresh) have no job of their own.
 * 14: the received progress is saved (ProgressPage). 15: the receive dialog was closed (ProgressPage).
 */
public final class Callback implements Runnable {
    public final int kind;
    public final Object owner;

    public Callback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20: {
                AlvoliaPage page = (AlvoliaPage) owner;
                // The page's own flag is cleared together with the window flag, so the page's
                // record matches the window.
                page.keepScreenOnFlag = false;
                page.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }
            case 14: {
                // The received progress is saved: back to the start screen.
                ((ProgressPage) owner).finish();
                break;
            }
            case 15: {
                // The receive dialog was closed: forget its reply and clear the typed code.
                ProgressPage page = (ProgressPage) owner;
                // Clearing the dialog, the pending flag, status and response lets the player type
                // and send a new code.
                page.errorDialog = null;
                page.requestPending = false;
                page.status = null;
                page.response = null;
                // The typed digits are set to null in place, so the array keeps its length.
                Arrays.fill(page.digits, null);
                // The digit row may be absent, so it is cleared and redrawn only when it exists.
                if (page.receiveDigitRow != null) {
                    Arrays.fill(page.receiveDigitRow.cellTexts, null);
                    page.receiveDigitRow.invalidate();
                }
                break;
            }
            default:
                break;
        }
    }
}
