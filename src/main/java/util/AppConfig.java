/*
 * Gates logcat output behind one static switch and exposes the shared background pool. Every log
 * helper ends in a debugMode check made at call time, so changing the flag affects only later
 * calls; the alias methods route into log or logError.
 */
package util;

import android.util.Log;

import java.util.concurrent.ExecutorService;

import executor.BackgroundExecutor;

/**
 * The debug switch and the log helpers. The helpers write to logcat only while debugMode is on.
 */
public final class AppConfig {

    /**
     * Tag for the one-argument log overload.
     */
    private static final String DEFAULT_TAG = "AppConfig";

    /** Switch for the log helpers; App.onCreate sets it. */
    public static boolean debugMode = false;

    private AppConfig() {
    }

    public static void log(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugMode) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, Throwable e) {
        if (debugMode) {
            // String.valueOf turns a null message into the text "null", so Log.e always gets a
            // message; the stack trace is still logged with it.
            Log.e(tag, String.valueOf(e.getMessage()), e);
        }
    }

    public static void logException(String tag, Throwable e) {
        logError(tag, e);
    }

    /** The shared background pool. */
    public static ExecutorService getExecutor() {
        // The same pool that TaskRunner.execute submits to.
        return BackgroundExecutor.getExecutor();
    }
}
