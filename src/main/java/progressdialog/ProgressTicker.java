/*
 * Runs as a delayed task on the page's handler, in a mode chosen by action. Mode 0 moves a marker
 * along the six-cell digit row every 300 ms while a send is pending, then shows either the
 * received key or an error dialog and ends the sending state. Any other action polls every 300 ms
 * until a status or response arrives, then picks the status code the error dialog shows.
 */
package progressdialog;

import com.solmevel.telbelix.send_progress.DigitRowView;
import com.solmevel.telbelix.send_progress.ProgressPage;

import java.util.Arrays;

public final class ProgressTicker implements Runnable {
  public final int action;
  public final ProgressPage page;

  public ProgressTicker(final ProgressPage p, final int type) {
    action = type;
    page = p;
  }

  @Override
  public void run() {
    switch (action) {
      case 0:
        if ((page.sendDigitRow != null)) {
          // A result is shown only once markerCell is 3 to 5, so on the first pass the marker
          // animates for at least three ticks even if the key arrives early.
          if ((page.markerCell > 2) && (page.key != null)) {
            if (page.key.equals("ERR")) {
              Arrays.fill(page.sendDigitRow.cellTexts, null);
              final var diag = new SendErrorDialogFragment();
              diag.errorType = "ERR";
              diag.show(page.getSupportFragmentManager(), "SendError");
            } else {
              page.codeShown = true;
              // The key needs at least six characters, one per cell: key "ABC123" fills the cells
              // with A, B, C, 1, 2, 3.
              page.sendDigitRow.cellTexts[0] = page.key.substring(0, 1);
              page.sendDigitRow.cellTexts[1] = page.key.substring(1, 2);
              page.sendDigitRow.cellTexts[2] = page.key.substring(2, 3);
              page.sendDigitRow.cellTexts[3] = page.key.substring(3, 4);
              page.sendDigitRow.cellTexts[4] = page.key.substring(4, 5);
              page.sendDigitRow.cellTexts[5] = page.key.substring(5, 6);
            }
            page.sendDigitRow.invalidate();
            // With key null and sending false, the next run posts nothing, so the polling loop
            // stops here.
            page.key = null;
            page.sending = false;
          } else if (page.sending) {
            Arrays.fill(page.sendDigitRow.cellTexts, null);
            // The modulo keeps markerCell in 0 to 5, one cell each, so the marker walks along the
            // row and wraps.
            page.sendDigitRow.cellTexts[page.markerCell] = "\u25b6";
            page.sendDigitRow.invalidate();
            page.markerCell = (page.markerCell + 1) % 6;
            page.handler.postDelayed(page.pollTask, 300L);
          }
        }
        break;
      default:
        if ((page.errorDialog != null) && page.requestPending) {
          // Reposts itself until status or response is set; then "NO" gives status 6, "CODE" gives
          // 2, and any other value, including a null status with a response, gives 1.
          if ((page.status == null) && (page.response == null)) {
            page.handler.postDelayed(page.replyTask, 300L);
          } else if ("NO".equals(page.status)) {
            page.errorDialog.showStatus(6);
          } else if ("CODE".equals(page.status)) {
            page.errorDialog.showStatus(2);
          } else {
            page.errorDialog.showStatus(1);
          }
        }
        break;
    }
  }
}
