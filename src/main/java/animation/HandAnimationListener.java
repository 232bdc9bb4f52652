/*
 * Chains the hand hint's moves through ViewPropertyAnimator end actions, each step starting when
 * the previous one ends: two taps, a pause, a fade, and finally GONE.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solmevel.telbelix.layouts.HelpWindowLayout;

/**
 * Follows the help window's hand hint once it has faded in: the hand taps its cell twice, then
 * fades out and leaves the layout.
 */
public final class HandAnimationListener extends AnimatorListenerAdapter {
    public final HelpWindowLayout layout;

    public HandAnimationListener(HelpWindowLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final View hand = layout.handView;
        if (hand == null) return;
        // A tap lifts the hand by 15% of its height; a 100 px hand rises 15 px.
        float tap = hand.getHeight() * 0.15f;
        // setListener(null) comes first because a view's animator keeps its listener across
        // animate() calls and would rerun this chain at the end of each step. The start delay also
        // persists, so the first rise waits 300 ms, later steps reset it to 0, and the fade waits
        // 1.5 s.
        hand.animate().setListener(null).setStartDelay(300L).setDuration(250L).translationY(-tap)
                .withEndAction(() -> hand.animate().setStartDelay(0L).translationY(0f)
                        .withEndAction(() -> hand.animate().translationY(-tap)
                                .withEndAction(() -> hand.animate().translationY(0f)
                                        .withEndAction(() -> hand.animate().setStartDelay(1500L).alpha(0f)
                                                .withEndAction(() -> hand.setVisibility(View.GONE))))));
    }
}
