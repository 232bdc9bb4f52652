package progressdialog;

/** The progress page's side of the receive request. */
public interface ProgressEvents {
  /** Takes the server's reply to a receive request, or null when there is none. */
  void handleResponse(byte[] data);
}
