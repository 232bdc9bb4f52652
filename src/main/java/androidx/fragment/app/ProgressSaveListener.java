/*
 * On accept, shows status 5 on the progress page's dialog and queues the merge on the database
 * executor, so the caller's thread does not do the work. Only kind 2 acts; every other kind
 * ignores the call.
 */
package androidx.fragment.app;

import app.ads.TaskRunner;

import com.solmevel.telbelix.send_progress.ProgressPage;

/**
 * The app's accept callback (the code names it in this package); kind 2 saves the received
 * progress: the dialog shows "saving" and TaskRunner kind 7 merges it on the database executor.
 */
public final class ProgressSaveListener implements OnAcceptListener {
  public final int kind;
  public final Object target;

  public ProgressSaveListener(final int kind, final Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void accept(final boolean checked) {
    if (kind == 2) {
      final ProgressPage page = (ProgressPage) target;
      page.errorDialog.showStatus(5);
      // The checked flag goes to the TaskRunner unchanged, together with the page.
      page.appData.database.executor.execute(new TaskRunner(7, page, checked));
    }
  }
}
