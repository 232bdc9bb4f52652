/*
 * Two start-up tasks finish in either order, and each one calls refresh. refresh acts only once
 * both flags are set and a loader is waiting.
 */
package state;

import android.os.Handler;

import com.solmevel.telbelix.database.GameStateDatabase;

import config.AdConfigHolder;

/**
 * The app's loaded state, filled on start-up (TaskRunner kind 13 and config.ConfigLoadTask).
 * refresh() hands it to the waiting page loader once both are done.
 */
public final class AppData {
    public Handler handler;
    /** TaskRunner kind 13 is done. */
    public boolean ready;
    public GameStateDatabase database;
    /** The level pack. */
    public AdConfigHolder levels;
    public LevelStates levelStates;

    public Object owner;
    public int status;
    public Object callback;
    /** The page loader (androidx.emoji2.text.PageLoader) waiting for the data. */
    public Object listener;
    public Object request;
    public boolean started;
    /** ConfigLoadTask is done: database, levels and levelStates are set. */
    public boolean finished;
    public Object result;

    /** Posts the waiting loader to the main thread once start-up and loading are both done. */
    public void refresh() {
        Runnable waiting;
        // The lock keeps two callers from both seeing the listener and posting it twice.
        synchronized (this) {
            if (!ready || !finished || listener == null) return;
            waiting = (Runnable) listener;
            // Cleared inside the lock, so the loader is posted at most once; a new listener must
            // be stored for another post.
            listener = null;
        }
        // Posted outside the lock. handler must be set by then, and listener must be a Runnable or
        // the cast throws.
        handler.post(waiting);
    }
}
