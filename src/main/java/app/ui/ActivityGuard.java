package app.ui;

import android.app.Activity;

/** Checks that an activity can still show windows before a dialog is built for it. */
public final class ActivityGuard {

    private ActivityGuard() {
    }

    /** Throws IllegalStateException when the activity is null, finishing or destroyed. */
    public static void check(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new IllegalStateException("activity cannot show a dialog");
        }
    }
}
