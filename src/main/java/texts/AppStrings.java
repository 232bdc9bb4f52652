package texts;

/** The shared string table that AboutPage reads (and doesn't use); nothing in the app fills it. */
public final class AppStrings {
    public static String[] strings = new String[0];

    private AppStrings() {}
}
