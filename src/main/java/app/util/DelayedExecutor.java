package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a delay.
 */
public class DelayedExecutor {

    private static volatile DelayedExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DelayedExecutor() {
    }

    public static DelayedExecutor getInstance() {
        if (instance == null) {
            synchronized (DelayedExecutor.class) {
                if (instance == null) {
                    instance = new DelayedExecutor();
                }
            }
        }
        return instance;
    }

    /** Queues the runnable on the main thread, even when called from it. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Drops every pending run of this runnable. */
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
