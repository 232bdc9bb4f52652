/*
 * Each shown prompt gets its own FontHolder, which is both the click listener of its two buttons
 * and a Back callback registered with the activity. show inflates and fills the prompt, wires it
 * and adds it to root. A button click records the answer, and close then unregisters the callback
 * and detaches the view, so every way out goes through close.
 */
package prompts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solmevel.telbelix.R;

import ratings.RatingState;
import util.AppUtils;

/**
 * The start screen's rating prompt, shown over the screen's content. Type 1 is the first request
 * (rate or later), type 2 the reminder (rate or no thanks). While it is shown, Back closes it
 * without an answer. Answers go to RatingState.
 */
public final class FontHolder extends OnBackPressedCallback implements View.OnClickListener {

    public final ComponentActivity activity;
    public final View prompt;
    public final int promptType;

    public FontHolder(ComponentActivity activity, View prompt, int promptType) {
        // Enabled from the start, so Back reaches handleOnBackPressed as soon as the callback is
        // added.
        super(true);
        this.activity = activity;
        this.prompt = prompt;
        this.promptType = promptType;
    }

    /**
     * Shows the prompt in root unless one is already there. The page's back callback is left as it
     * is: the prompt's own callback, added later, takes Back first.
     */
    public static void show(ComponentActivity activity, OnBackPressedCallback backCallback,
            ConstraintLayout root, int promptType, Object extra) {
        if (root == null || root.findViewById(R.id.rate_prompt) != null) return;
        // Inflated against root without attaching, so it gets root's layout params; it is added
        // below once its texts and listeners are set.
        View prompt = LayoutInflater.from(activity).inflate(R.layout.rate_prompt, root, false);
        FontHolder holder = new FontHolder(activity, prompt, promptType);
        // Any type other than 1 gets the reminder texts and the no-thanks button.
        boolean first = promptType == 1;
        ((TextView) prompt.findViewById(R.id.rate_prompt_title)).setText(
                first ? R.string.rate_prompt_title_first : R.string.rate_prompt_title_again);
        ((TextView) prompt.findViewById(R.id.rate_prompt_text)).setText(
                first ? R.string.rate_prompt_text_first : R.string.rate_prompt_text_again);
        ((TextView) prompt.findViewById(R.id.rate_prompt_no)).setText(
                first ? R.string.rate_prompt_later : R.string.rate_prompt_never);
        prompt.findViewById(R.id.rate_prompt_yes).setOnClickListener(holder);
        prompt.findViewById(R.id.rate_prompt_no).setOnClickListener(holder);
        root.addView(prompt);
        // Registered last, once the view is in place; close removes both.
        activity.getOnBackPressedDispatcher().addCallback(holder);
    }

    /**
     * Rate: answered today, the store page opens. Later (type 1): put off for three days. No
     * thanks (type 2): answered today.
     */
    @Override
    public void onClick(View view) {
        RatingState rating = RatingState.instance;
        // Whole days since the epoch in UTC: milliseconds divided by 86400000, the milliseconds in
        // a day.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        boolean rate = view.getId() == R.id.rate_prompt_yes;
        if (rating != null) {
            // Rate, or either answer on the reminder, stores decision 2 with today's day. Without
            // a RatingState the answer is dropped, but the prompt still closes.
            if (rate || promptType != 1) {
                rating.setLocalState(2, today);
            } else {
                // Putting it off clears the day part to 0.
                rating.setLocalState(1, 0);
                // 259200 is three days in seconds, the unit nextPromptTime is kept in.
                rating.setNextPromptTime(AppUtils.now() + 259200L);
            }
        }
        // Closed before the store opens, so the prompt is gone when the user comes back.
        close();
        if (rate) {
            AppUtils.openMarket(activity, activity.getPackageName());
        }
    }

    @Override
    public void handleOnBackPressed() {
        close();
    }

    public void close() {
        // Unregisters this Back callback so a closed prompt no longer takes Back; the parent check
        // lets close run twice without failing.
        remove();
        ViewGroup parent = (ViewGroup) prompt.getParent();
        if (parent != null) {
            parent.removeView(prompt);
        }
    }
}
