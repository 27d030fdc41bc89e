package settings;

/**
 * App wall display settings taken from WallOptions at AppWallManager.init.
 */
public final class WallSettings {

    private static volatile boolean fullScreen;

    private WallSettings() {
    }

    /** Whether the wall screen hides the status bar. */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean fullScreen) {
        WallSettings.fullScreen = fullScreen;
    }
}
