package progressdialog;

/** Takes the keys of the receive page's keypad. */
public interface KeyInputListener {
  /** code is a digit 0-9, -1 for delete or -2 for the blank key. */
  void onKeyInput(int code);
}
