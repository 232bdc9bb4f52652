/*
 * Extends InputButtonsView, whose selection buffer holds the slots and the count of free slots.
 * The touch wrapper calls the base onTouch and treats a change in freeSlots as the sign that a
 * tile moved. Only then does it play a click, reset a non-zero controller mode and, when no slot
 * is left free, check the answer. setLetterCount prepares a new word, setAnswer fills in the rest,
 * and updateKeyStates trims the pool for the remove-letters help. The stroke colour shows the
 * normal, error or highlight state.
 */
package input;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import alvolia.keyboard.KeyboardCallback;

import app.telbelix.adapters.KeyBuffer;

import audio.AudioContext;

import com.solmevel.telbelix.R;
import com.solmevel.telbelix.views.InputButtonsView;

import telbelix.controller.AlvoliaController;

import theme.AttrResolver;

import ui.KeyButton;

import words.WordUtil;

import java.util.Arrays;

/**
 * The letter-pool input (keyboard mode 0): the question's 14 letters as tiles; a tapped tile flies
 * to the first empty slot and back when tapped again. Slots given by the puzzle or a help show
 * fixed letters. The last empty slot filled checks the answer.
 */
public final class LetterInputView extends InputButtonsView implements KeyboardCallback {
    /**
     * Stays null until setController; before that, a moved tile only plays the click.
     */
    public AlvoliaController controller = null;
    public AudioContext audio = null;

    public LetterInputView(Context context) {
        super(context, null);
        // Wraps the base handling so that the extra steps run only when a tile really moved.
        setOnTouchListener(this::onPoolTouch);
    }

    private boolean onPoolTouch(View v, MotionEvent event) {
        int free = selection.freeSlots;
        boolean handled = onTouch(v, event);
        // A touch that moves no tile, such as a tap on a gap or a repeat, ends here unchanged.
        if (free == selection.freeSlots) return handled;
        // The click plays at 0.15 volume, and only when an AudioManager is present.
        if (audio != null && audio.audioManager != null) audio.audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.15f);
        if (controller == null) return handled;
        // Any letter change clears a non-zero mode and brings back the normal stroke colour.
        if (controller.mode != 0) {
            controller.mode = 0;
            setNormalMode();
        }
        // The check runs only when the last free slot fills, for example after the fifth tile of a
        // five-letter word.
        if (selection.freeSlots == 0) controller.checkAnswer();
        return handled;
    }

    @Override
    public void setLetterCount(int count) {
        releaseKeys();
        // Capacity and the free count both start at the word length, for example 6 for a
        // six-letter answer, with every slot empty.
        selection.capacity = count;
        selection.freeSlots = count;
        Arrays.fill(selection.slots, null);
        // Fixed letters from the previous word are hidden before count places are laid out.
        for (KeyButton suggestion : suggestions) suggestion.visible = false;
        layoutSuggestions(count);
        invalidate();
    }

    @Override
    public void setAnswer(String answer) {
        // The word is marked full, and only the empty slots take the answer's letter, so letters
        // already placed stay as they are. The answer must not be longer than the slots array.
        selection.freeSlots = 0;
        for (int i = 0; i < answer.length(); i++) {
            if (selection.slots[i] == null) selection.slots[i] = WordUtil.letterAt(i, answer);
            setSuggestion(i, selection.slots[i]);
        }
    }

    @Override
    public void setController(AlvoliaController controller) {
        this.controller = controller;
    }

    @Override
    public void setAudioContext(AudioContext ac) {
        audio = ac;
    }

    @Override
    public void setKeyboardVisibility(int visibilityStatus) {
        setVisibility(visibilityStatus);
    }

    @Override
    public void setErrorMode() {
        // The error stroke is a fixed red whatever the theme.
        strokePaint.setColor(Color.rgb(220, 40, 40));
        invalidate();
    }

    @Override
    public void setNormalMode() {
        // The normal stroke comes from a theme attribute, so it follows day or night.
        strokePaint.setColor(AttrResolver.resolveColor(R.attr.swLetterStrokeColor, getContext().getTheme()));
        invalidate();
    }

    @Override
    public void setHighlightMode() {
        // The highlight stroke is a fixed green whatever the theme.
        strokePaint.setColor(Color.rgb(40, 170, 60));
        invalidate();
    }

    @Override
    public void updateKeysDefault(String[] tokens, boolean[] masks, int keymask, String word) {
        updateKeyStates(tokens, masks, keymask, word, true);
    }

    /**
     * Puts the pool on the tiles. With savedAnswer (the "remove letters" help), only one tile per
     * letter still to be typed stays; the others leave the keyboard.
     */
    @Override
    public void updateKeyStates(String[] tokens, boolean[] masks, int keymask, String word, boolean savedAnswer) {
        setKeyLabels(tokens);
        // Without the help only the labels change, and every tile stays as it was.
        if (!savedAnswer) return;
        StringBuilder needed = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            // A set bit i means letter i is already shown. For "CAT" with keymask 2, A is shown
            // and "CT" is still needed.
            if ((1 << i & keymask) == 0) needed.append(word.charAt(i));
        }
        for (KeyButton[] row : keys) {
            for (KeyButton key : row) {
                // Each tile uses up one matching needed letter. With "CT" still needed and tiles
                // C, C, T, X, the second C and the X are hidden and disabled.
                int at = needed.indexOf(key.label);
                if (at >= 0) {
                    needed.deleteCharAt(at);
                } else {
                    key.visible = false;
                    key.enabled = false;
                }
            }
        }
        invalidate();
    }

    @Override
    public KeyBuffer getKeyState() {
        // This returns the buffer itself, so callers change this view's state directly.
        return selection;
    }

    @Override
    public void markKeyUsed(int index, String letter) {
        // An empty letter leaves the slot untouched.
        if (letter.length() > 0) setSuggestion(index, letter);
    }

    @Override
    public void restoreKeyMask(int keymask, String word) {
        for (int i = 0; i < word.length(); i++) {
            // With keymask 5 on "CAT", bits 0 and 2 put C and T back as fixed letters.
            if ((1 << i & keymask) != 0) setSuggestion(i, WordUtil.letterAt(i, word));
        }
    }

    @Override
    public void clearFilled() {
        setNormalMode();
        releaseKeys();
        invalidate();
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public void resetState() {
        releaseKeys();
        setNormalMode();
    }

    /**
     * Nothing is pending here, so cancelling does nothing.
     */
    @Override
    public void onCancel() {
    }
}
