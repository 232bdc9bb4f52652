/*
 * State of one letter tile. setBounds places the tile and derives its label box. animateMove
 * interpolates the bounds frame by frame from one rectangle to another and repaints the attached
 * view each time.
 */
package ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

/**
 * A letter tile of the letter-pool input: its place, images and state. slot is the answer slot it
 * sits in, -1 while it is on the keyboard; animateMove flies it between the two.
 */
public final class KeyButton {
    public View view;
    public final RectF bounds = new RectF();
    public final RectF labelBounds = new RectF();
    public final RectF targetBounds = new RectF();
    public ValueAnimator animator;
    public boolean animating = false;
    public int slot = -1;
    public boolean enabled = true;
    public boolean visible = false;
    public Bitmap background;
    public String label;
    public Bitmap labelBitmap;

    public void attach(View view) {
        this.view = view;
    }

    public void setBounds(RectF rect) {
        bounds.set(rect);
        // The label box is inset by 12% of the shorter side on every edge. A 100 by 80 tile gets
        // an inset of 9.6, leaving a box of 80.8 by 60.8.
        float inset = Math.min(rect.width(), rect.height()) * 0.12f;
        labelBounds.set(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
        // Before attach there is no view, so the bounds change without a redraw.
        if (view != null) view.invalidate();
    }

    public void show() {
        visible = true;
        enabled = true;
    }

    public void animateMove(final RectF from, final RectF to, boolean toSlot) {
        // The final placement uses this copy of to. Each frame, however, reads from and to as they
        // are at that moment.
        targetBounds.set(to);
        animating = true;
        // One rectangle is reused for every frame, and setBounds copies it into bounds.
        final RectF frame = new RectF();
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Moves into a slot take 160 ms; other moves take 130 ms.
        animator.setDuration(toSlot ? 160L : 130L);
        animator.addUpdateListener(animation -> {
            // f runs from 0 to 1, and each edge is from + (to - from) * f. At f = 0.5, a left edge
            // moving from 0 to 100 sits at 50.
            float f = (Float) animation.getAnimatedValue();
            frame.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            setBounds(frame);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // releaseKeys may have stopped the move and placed the tile already.
                if (animating) {
                    animating = false;
                    setBounds(targetBounds);
                }
            }
        });
        animator.start();
    }
}
