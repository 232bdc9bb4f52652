package progressdialog;

import java.util.ArrayList;

import util.AppUtils;

/** Tracks send timestamps to enforce cooldown limits. */
public abstract class RecentSendLimiter {
  /** Length of the window within which recent sends are counted. */
  private static final long TIME_WINDOW_DEFAULT = 1800L;

  /** Number of sends allowed within the window. */
  private static final long LIMIT_DEFAULT = 6L;

  public static final ArrayList<Long> sendTimestamps = new ArrayList<>();

  /** Calculates if the user has invoked a send too many times recently. */
  public static boolean isRateLimited() {
    final long now = AppUtils.now();
    final long start = now - TIME_WINDOW_DEFAULT;
    // Drops timestamps older than the window from the front; this assumes the list is in ascending
    // order.
    while (!sendTimestamps.isEmpty() && (sendTimestamps.get(0) < start)) {
      sendTimestamps.remove(0);
    }
    // Limited only when more than six timestamps remain in the window; exactly six still passes.
    return sendTimestamps.size() > LIMIT_DEFAULT;
  }
}
