package progressdialog;

import android.view.View;

import com.solmevel.telbelix.database.GameStateDatabase;
import com.solmevel.telbelix.send_progress.ProgressPage;

import app.ui.background.MultiTypeHolder;
import app.ads.TaskRunner;

/** Handle click events on the progress screen (send or go back). */
public final class ProgressClickListener implements View.OnClickListener {
  public final int action;
  public final ProgressPage page;

  public ProgressClickListener(final ProgressPage p, final int type) {
    action = type;
    page = p;
  }

  @Override
  public void onClick(final View v) {
    // Action 0 starts a send; any other value goes back.
    switch (action) {
      case 0:
        // Ignores the click while a send is running or the code is shown, so repeated taps never
        // start a second send.
        if ((page.sendDigitRow != null) && !page.sending && !page.codeShown) {
          // The rate limit is checked before connectivity, so FREQ wins when both apply.
          if (RecentSendLimiter.isRateLimited()) {
            // Block send: too many attempts recently.
            final SendErrorDialogFragment diag = new SendErrorDialogFragment();
            diag.errorType = "FREQ";
            diag.show(page.getSupportFragmentManager(), "SendError");
          } else if (!MultiTypeHolder.getConnectivityInstance(page).isNetworkAvailable()) {
            // Block send: no internet connection.
            final SendErrorDialogFragment diag = new SendErrorDialogFragment();
            diag.errorType = "CONN";
            diag.show(page.getSupportFragmentManager(), "SendError");
          } else {
            // Safe to proceed with sending to cloud.
            page.key = null;
            page.sending = true;
            page.markerCell = 0;
            page.handler.postDelayed(page.pollTask, 300L);
            GameStateDatabase database = page.appData.database;
            // Run the task on the database executor.
            database.executor.execute(new TaskRunner(6, page, database));
          }
        }
        break;
      default:
        page.OnGoBack(v);
        break;
    }
  }
}
