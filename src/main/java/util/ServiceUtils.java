package util;

import android.os.Build;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /** From Android 8 (API 26) a background start of a service must be a foreground-service start. */
    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
