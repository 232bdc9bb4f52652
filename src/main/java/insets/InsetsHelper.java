/*
 * Keeps the optional menu views and sets all their visibilities in one call.
 */
package insets;

import android.view.View;

/**
 * The menu buttons that the game screen hides while the question list or the help window covers
 * the board: day/night, settings, question list, help (back always stays).
 */
public final class InsetsHelper {
    public final View[] panels;

    public InsetsHelper(View... panels) {
        this.panels = panels;
    }

    /** One View visibility per panel, in the order above. */
    public void setPanelsVisibility(int dayNight, int settings, int questionList, int help) {
        int[] visibility = {dayNight, settings, questionList, help};
        // At most four panels may be given, one per value; a null entry, such as a layout without
        // that button, is skipped.
        for (int i = 0; i < panels.length; ++i) {
            if (panels[i] != null) panels[i].setVisibility(visibility[i]);
        }
    }
}
