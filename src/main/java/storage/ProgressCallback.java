/*
 * An OkHttp callback for the progress send. It reads the reply body; when the body is a
 * six-character code, it stores the code in the page's key and records the send time in
 * RecentSendLimiter. Any other reply, or a failed call, leaves "ERR" in key. Both handlers cast
 * target to ProgressPage whatever kind holds.
 */
package storage;

import com.solmevel.telbelix.send_progress.ProgressPage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import progressdialog.RecentSendLimiter;

import util.AppUtils;

/**
 * Reply handler; kind 9 takes the progress server's reply to a send: the six-character code, which
 * ProgressTicker then shows on the page, or "ERR" for anything else.
 */
public final class ProgressCallback implements Callback {
  public final int kind;
  public final Object target;

  public ProgressCallback(final int kind, final Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onResponse(final Call call, final Response response) throws IOException {
    final ProgressPage page = (ProgressPage) target;
    final ResponseBody body = response.body();
    // body.string() reads the whole reply and trim removes surrounding whitespace, so a code
    // followed by a newline still counts as six characters.
    final String code = (response.isSuccessful() && (body != null)) ? body.string().trim() : "";
    response.close();
    if (code.length() == 6) {
      // This is seconds from AppUtils.now, and it is recorded only for accepted codes.
      RecentSendLimiter.sendTimestamps.add(AppUtils.now());
      page.key = code;
    } else {
      page.key = "ERR";
    }
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    ((ProgressPage) target).key = "ERR";
  }
}
