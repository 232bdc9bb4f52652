/*
 * Used once per screen, right after the activity's theme is in force.
 */
package pages;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

/** Sets a screen's layout and paints the window with a theme attribute. */
public final class PageLayouts {

    /** mode 1: the attribute is a colour; mode 2: it names a drawable or colour resource. */
    public static void setUp(Activity activity, int layout, int attr, int mode) {
        activity.setContentView(layout);
        TypedValue value = new TypedValue();
        // If the theme lacks the attribute, the layout is set but the window background stays as
        // it was.
        if (!activity.getTheme().resolveAttribute(attr, value, true)) {
            return;
        }
        // References were followed, so resourceId names the resource the attribute pointed at, and
        // 0 means a literal value.
        if (mode == 2 && value.resourceId != 0) {
            activity.getWindow().setBackgroundDrawableResource(value.resourceId);
        } else {
            // For mode 1, any other mode, or a literal value, data is taken as an ARGB colour.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(value.data));
        }
    }
}
