/*
 * Tells whether the device's platform API level is at least the given one.
 */
package com.lb.library;

import android.os.Build;

public class SdkUtil {

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
