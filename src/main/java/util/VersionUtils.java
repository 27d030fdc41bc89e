package util;

import android.os.Build;

/**
 * Questions about the Android version and the system the app runs on.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * HarmonyOS reports its brand through the hidden com.huawei.system.BuildEx class; anything
     * that fails to answer counts as not HarmonyOS.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> clazz = Class.forName("com.huawei.system.BuildEx");
            Object brand = clazz.getMethod("getOsBrand").invoke(clazz);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /** From Android 7 a file handed to another app must go through a content URI. */
    public static boolean needsContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Android 7 and newer, where the system has a default apps settings page. */
    public static boolean isNewVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
