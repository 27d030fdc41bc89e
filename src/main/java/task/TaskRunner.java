package task;

import executor.BackgroundExecutor;

/**
 * Runs work off the main thread, on the shared background pool.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void execute(Runnable runnable) {
        BackgroundExecutor.getExecutor().execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    /** A runnable with a name that identifies it to whoever schedules it. */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
