package com.lb.library;

/**
 * Holds whether the app has passed its welcome screen in this process. ApplicationState reads the
 * same flag.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private volatile boolean appStarted;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void markAppStarted() {
        appStarted = true;
    }

    public boolean isAppStarted() {
        return appStarted;
    }
}
