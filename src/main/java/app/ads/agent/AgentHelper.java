package app.ads.agent;

import android.app.Activity;

/** Checks shared by the ad agents and showers. */
public final class AgentHelper {

    private AgentHelper() {
    }

    /** An app-open ad covers the screen, so it is only shown over a live, visible activity. */
    public static boolean canShowAppOpen(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus();
    }
}
