package com.lb.library;

import android.util.Log;

public class LogUtil {

    /** Debug output is off in this build; callers guard their own logging with it too. */
    public static boolean DEBUG = false;

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }
}
