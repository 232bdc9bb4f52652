/*
 * The long-press job for the in-app keyboard. It is posted with the press count at the time of the
 * press, and when it runs it checks that count against the keyboard's current press state.
 */
package tasks;

import alvolia.keyboard.KeyView;
import alvolia.keyboard.KeyboardLayout;
import alvolia.keyboard.KeyboardView;

import java.util.Locale;

/**
 * The long press of a key of KeyboardView (kind 3), run 500 ms after the press if the key is
 * still held (pressCount unchanged): a two-letter key switches to its alternate letter and shows
 * it in the popup; the delete key clears every letter the player typed.
 */
public final class DelayedKeyPress implements Runnable {
    public final int counter;
    public final int kind;
    public final KeyboardView keyboard;

    public DelayedKeyPress(int counter, int kind, KeyboardView keyboard) {
        this.counter = counter;
        this.kind = kind;
        this.keyboard = keyboard;
    }

    @Override
    public void run() {
        KeyboardView kb = keyboard;
        // A changed pressCount means the key was released or another press began. A negative row
        // or column means no key is held. In either case nothing happens.
        if (kb.pressCount != counter || kb.pressedRow < 0 || kb.pressedCol < 0) return;
        String[] labels = KeyboardLayout.layout[kb.pressedRow][kb.pressedCol];
        if (labels.length == 2) {
            kb.shifted = true;
            KeyView key = kb.keys[kb.pressedRow][kb.pressedCol];
            // labels[1] is the alternate letter. Locale.ENGLISH keeps upper-casing free of locale
            // rules such as Turkish dotted and dotless i.
            kb.popup.show(kb, key, labels[1].toUpperCase(Locale.ENGLISH));
        } else {
            kb.clearFilled();
        }
    }
}
