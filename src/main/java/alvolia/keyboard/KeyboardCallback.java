/*
 * Lets the game controller drive either answer input through one set of calls: the letter count
 * and answer, key states built from letter tokens and masks, and the error, normal and highlight
 * display modes. getKeyState returns the input's KeyBuffer.
 */
package alvolia.keyboard;

import app.telbelix.adapters.KeyBuffer;

import audio.AudioContext;

import telbelix.controller.AlvoliaController;

/** An answer input of the game screen: the full keyboard or the letter pool. */
public interface KeyboardCallback {
    void setLetterCount(int count);
    void setAnswer(String answer);
    void setController(AlvoliaController controller);
    void setAudioContext(AudioContext ac);
    void setKeyboardVisibility(int visibilityStatus);
    void setErrorMode();
    void setNormalMode();
    void setHighlightMode();
    void updateKeysDefault(String[] tokens, boolean[] masks, int keymask, String word);
    void updateKeyStates(String[] tokens, boolean[] masks, int keymask, String word, boolean savedAnswer);
    KeyBuffer getKeyState();
    void markKeyUsed(int index, String letter);
    void restoreKeyMask(int keymask, String word);
    void clearFilled();
    void refresh();
    void resetState();
    void onCancel();
}
