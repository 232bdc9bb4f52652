/*
 * Holds only the kind passed in and a shared instance slot; it records nothing.
 */
package logging;

/**
 * Kind 8: the start screen's event logger. The app reports no events (the analytics service is not
 * had), so it only marks that logging was set up.
 */
public final class Logger {

    public static Logger instance;

    public final int kind;

    public Logger(int kind) {
        this.kind = kind;
    }
}
