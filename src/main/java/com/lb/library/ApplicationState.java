package com.lb.library;

/**
 * Read side of the "app started" flag, which ActivityTracker holds.
 */
public class ApplicationState {

    private static final ApplicationState INSTANCE = new ApplicationState();

    public static ApplicationState getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        return ActivityTracker.getInstance().isAppStarted();
    }
}
