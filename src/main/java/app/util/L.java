package app.util;

import util.AppConfig;

/**
 * The ad code's debug switches: isDebug follows the app's debug switch; isStrict turns checks
 * that would only be logged into exceptions, in debug builds only.
 */
public final class L {

    public static boolean isDebug = AppConfig.debugMode;
    public static boolean isStrict = AppConfig.debugMode;

    private L() {
    }
}
