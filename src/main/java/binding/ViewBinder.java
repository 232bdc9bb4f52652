package binding;

/** The next-word strategy of AlvoliaController (its listener); nothing calls a member on it. */
public interface ViewBinder {
}
