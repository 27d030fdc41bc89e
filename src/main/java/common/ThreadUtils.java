/*
 * Hands each runnable to the shared BackgroundExecutor instance to run.
 */
package common;

import executor.BackgroundExecutor;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnBackground(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
