/*
 * For kind 1, turns a press on the receive keypad into the key code of every rectangle that
 * contains the press point.
 */
package handlers;

import android.view.MotionEvent;
import android.view.View;

import com.solmevel.telbelix.send_progress.DigitInputView;

/** Touch handler; kind 1 turns a press on the receive page's keypad into a key code. */
public final class KeyTouchListener implements View.OnTouchListener {
  public final int kind;
  public final Object target;

  public KeyTouchListener(final int kind, final Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    if (kind == 1) {
      final DigitInputView keypad = (DigitInputView) target;
      // Only a press starts a key, not a move or a release, and nothing is sent until the keypad
      // has a page.
      if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) && (keypad.page != null)) {
        for (int r = 0; r < DigitInputView.rows; r++) {
          for (int c = 0; c < DigitInputView.cols; c++) {
            if (keypad.keyRects[r][c].contains(event.getX(), event.getY())) {
              keypad.page.onKeyInput(DigitInputView.keyCodes[r][c]);
            }
          }
        }
      }
      // Kind 1 consumes every event, even one outside all keys, so no other touch handling runs
      // for it.
      return true;
    }
    // Every other kind leaves the event to the next handler.
    return false;
  }
}
