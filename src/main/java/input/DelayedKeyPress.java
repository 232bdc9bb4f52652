/*
 * Runs a deferred action chosen by kind, using the value captured when it was posted.
 */
package input;

import settings.AdsSettings;

/** Posted runnable; kind 1 applies a received level-list position (run on the UI thread). */
public final class DelayedKeyPress implements Runnable {
  public final int value;
  public final int kind;
  public final Object target;

  public DelayedKeyPress(final int value, final int kind, final Object target) {
    this.value = value;
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void run() {
    // Stores value as the list position with offset 0; any other kind does nothing.
    if (kind == 1) {
      ((AdsSettings) target).saveListPosition(value, 0);
    }
  }
}
