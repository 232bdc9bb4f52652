/*
 * Computes the game screen's pixel sizes from a root width and height and keeps them in one shared
 * instance. get() creates it on first use from the display size, and update() can be called again
 * with the root view's real size to overwrite the sizes. The parts are stacked down the height:
 * status bar, menu, question padding and keyboard, and the grid gets what remains.
 */
package app.telbelix.adapters;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics, one instance per process. scale is the dp factor; the other sizes are pixels of
 * the game screen's parts, worked out by update() from the size of the root view.
 */
public final class Dimens {
    public static Dimens instance = null;

    public float scale;
    public boolean compact;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public int menuHeight;
    public int alvoliaHeight;
    public int questionPadding;
    public int questionHeight;
    public int buttonSize;
    public int keyboardHeight;
    public int helpHeight;
    public int questionListHeight;
    public int topGap;

    /**
     * Synchronized on the class so that two first calls create only one instance; later calls
     * return it without recomputing.
     */
    public static synchronized Dimens get(Context context) {
        if (instance == null) {
            instance = new Dimens();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            instance.update(context, metrics.widthPixels, metrics.heightPixels);
        }
        return instance;
    }

    /** Recomputes the sizes for a root of width x height pixels; an unknown size (<= 0) is skipped. */
    public void update(Context context, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        scale = metrics.density;
        // scale is refreshed even for an unknown size, but the pixel sizes keep their previous
        // values.
        if (width <= 0 || height <= 0) {
            return;
        }
        screenWidth = width;
        screenHeight = height;
        // Below 600dp of height the game screen's menu and texts are made smaller.
        compact = height < 600 * scale;
        // A root as tall as the display lies under the status bar, which then needs a padder.
        statusBarHeight = height >= metrics.heightPixels ? systemDimen(context, "status_bar_height") : 0;
        // Example at density 2: the menu is 104 px, or 88 px on a compact screen.
        menuHeight = (int) ((compact ? 44 : 52) * scale);
        questionPadding = (int) (4 * scale);
        questionHeight = (int) (48 * scale);
        buttonSize = questionHeight;
        // The clue bar covers the top of the input area, which keeps that strip free.
        topGap = questionHeight;
        // The keyboard area is the clue-bar strip plus the smaller of 32% of the height and 62% of
        // the width. A 1080x2000 root at density 3 gives 144 + min(640, 669.6) = 784 px.
        keyboardHeight = topGap + (int) Math.min(height * 0.32f, width * 0.62f);
        // The grid gets the remaining height, clamped at 0 so that a very short root cannot give a
        // negative size.
        alvoliaHeight = Math.max(0, height - statusBarHeight - menuHeight - questionPadding - keyboardHeight);
        // The help window and the question list cover everything below the menu.
        helpHeight = height - statusBarHeight - menuHeight;
        // The question list uses the same height as the help window.
        questionListHeight = helpHeight;
    }

    private static int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when there is no such platform resource, and this then yields a
        // height of 0.
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
