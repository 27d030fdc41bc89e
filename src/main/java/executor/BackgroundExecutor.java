/*
 * One process-wide fixed pool, built at class load and never replaced. Callers reach it as an
 * Executor through getInstance or get, or as the underlying ExecutorService through getExecutor.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for work that must stay off the main thread.
 */
public class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    /**
     * Sized once: at least two threads, or one per processor if there are more. For example, a
     * one-core device gets max(2, 1) = 2.
     */
    private final ExecutorService executor =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static BackgroundExecutor get() {
        return getInstance();
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
