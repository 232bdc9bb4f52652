/*
 * A plain holder with three public fields and no logic; readers take the values as the loader left
 * them.
 */
package rootview;

import android.view.View;

/**
 * The page root as the loader set it up: type as the page gave it (3 = game page), mode 0 = the
 * window's own navigation bar, bar = a view drawn behind it (none in these layouts).
 */
public final class RootState {
    public int type;
    public int mode;
    public View bar;
}
