/*
 * Static holders read by the network code. One OkHttpClient is shared so that connections and
 * threads are pooled across requests, and the server address is fixed at class load unless it is
 * reassigned.
 */
package network;

import okhttp3.OkHttpClient;

/** The app's one OkHttp client and the progress server's address. */
public final class HttpHolder {
  public static final OkHttpClient client = new OkHttpClient();

  /**
   * Address of the progress-transfer server. The system property "progress.server" replaces it,
   * for example with the local stubs/progressserver/ProgressServer (http://127.0.0.1:port).
   */
  public static String serverUrl = System.getProperty("progress.server", "https://app-progress.example");
}
