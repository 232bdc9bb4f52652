/*
 * Moves a layout guideline up by the bottom system-bar inset so content constrained to it stays
 * clear of the system bars. On each inset dispatch to the view it is attached to, it reads the
 * bottom inset, finds the guideline by id inside that view and sets its end offset. It returns the
 * insets unconsumed.
 */
package app.core2;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class KeySerializer implements OnApplyWindowInsetsListener {
    public final int type;

    public KeySerializer(int i) {
        this.type = i;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int downInset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        // The lookup is scoped to the view receiving insets, so layouts without this guideline
        // fall through the null check untouched.
        Guideline guideLineInsetDown = view.findViewById(com.solmevel.telbelix.R.id.fg_down_inset);

        // move the bottom guideline by the inset
        if (guideLineInsetDown != null) {
            ConstraintLayout.LayoutParams lpDown = (ConstraintLayout.LayoutParams) guideLineInsetDown.getLayoutParams();
            // guideEnd is measured from the parent's bottom edge, so an inset of 48 px puts the
            // guideline 48 px above it.
            lpDown.guideEnd = downInset;
            // The params must be set again for the layout to notice the changed offset.
            guideLineInsetDown.setLayoutParams(lpDown);
        }

        return windowInsetsCompat;
    }

}
