/*
 * Slows RecyclerView smooth scrolls. The time per pixel is 4.75 times the default, and short
 * scrolls get a further multiplier on top.
 */
package app.telbelix.adapters;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.solmevel.telbelix.utils.SmoothScrolledLinearLayoutManager;

public final class SlowSmoothScroller extends LinearSmoothScroller {
    public SlowSmoothScroller(Context ctx) {
        super(ctx);
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics) * 4.75f;
    }

    // Short distances get up to four times the default scroll time.
    @Override
    public final int calculateTimeForScrolling(int dx) {
        // The multiplier is max(1, 4 - |dx| / millisPerInch), so dx 0 gives 4x and any |dx| of at
        // least 3 * millisPerInch gives 1x. The 0.001 is added before truncation to int.
        return (int) (Math.max(1f,
                4f - Math.abs(dx) / SmoothScrolledLinearLayoutManager.millisPerInch) *
                super.calculateTimeForScrolling(dx) + 0.001);
    }
}
