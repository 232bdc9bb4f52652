/*
 * A single shared holder for an AudioManager; the instance and its manager both start null.
 */
package audio;

import android.media.AudioManager;

/** The key-click sound source shared by the input views; null in the views when sound is off. */
public final class AudioContext {
    public static AudioContext instance = null;
    public AudioManager audioManager = null;
}
