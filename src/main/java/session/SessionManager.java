/*
 * Holds one shared instance, the owning application and the session start; attach swaps in another
 * application.
 */
package session;

import com.solmevel.telbelix.GlobalApp;

import settings.AdsSettings;

/** The process's session: when it started and the application it belongs to. */
public final class SessionManager {
    public static SessionManager instance;

    public GlobalApp app;
    /** Start of the session in ms, -1 until set. */
    public long startTime = -1L;

    public SessionManager(GlobalApp app, AdsSettings settings) {
        this.app = app;
    }

    public void attach(GlobalApp app) {
        this.app = app;
    }
}
