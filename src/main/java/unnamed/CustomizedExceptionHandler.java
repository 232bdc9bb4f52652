/*
 * An uncaught-exception handler that logs under its tag, then chains to the handler that was the
 * default when it was created.
 */
package unnamed;

import android.util.Log;

/** Logs an uncaught exception under its tag, then passes it to the handler installed before it. */
public final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final String tag;
    public final Thread.UncaughtExceptionHandler previous;

    public CustomizedExceptionHandler(String tag) {
        this.tag = tag;
        // previous is captured at construction, so this handler must be created before it is
        // installed as the default. Created afterwards, previous would be the handler itself.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(tag, "Uncaught exception in " + thread.getName(), e);
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
