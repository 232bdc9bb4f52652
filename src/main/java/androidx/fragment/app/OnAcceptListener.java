/*
 * One-method callback that receives a boolean flag from a confirmation.
 */
package androidx.fragment.app;

/** The app's answer callback of a confirmation (not an androidx type; the code names this package). */
public interface OnAcceptListener {
  void accept(boolean checked);
}
