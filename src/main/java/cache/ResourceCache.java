/*
 * Nulls the day and night icon caches and the button-background instance. PuzzleImages.get decodes
 * its icons again on its next call.
 */
package cache;

import app.telbelix.adapters.PuzzleImages;

import ui.ButtonBackgrounds;

/** Drops the game screen's cached theme bitmaps, so they are loaded again for the current theme. */
public final class ResourceCache {
    private ResourceCache() {}

    public static synchronized void clear() {
        PuzzleImages.dayIcons = null;
        PuzzleImages.nightIcons = null;
        ButtonBackgrounds.instance = null;
    }
}
