package debug;

import util.AppConfig;

/**
 * Whether the app wall writes its debug log lines; follows the app's debug switch.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return AppConfig.debugMode;
    }
}
