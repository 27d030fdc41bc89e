package com.android.ijoysoftlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on the library's background thread; tasks run one after another in the order
     * they were posted.
     */
    public static void post(Runnable task) {
        EXECUTOR.execute(task);
    }
}
