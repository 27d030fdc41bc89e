package helper;

/** Facts about this build of the app. */
public final class ThemeConfig {

    private ThemeConfig() {
    }

    /** The store this build is published through. */
    public static String getChannel() {
        return "google";
    }
}
