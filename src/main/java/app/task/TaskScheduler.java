package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named delayed tasks on the main thread. Scheduling a name again replaces the task still waiting
 * under it, so a burst of calls runs once; cancel drops the waiting task.
 */
public final class TaskScheduler {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    private TaskScheduler() {
    }

    public static synchronized void schedule(final String name, final Runnable task, long delayMillis) {
        cancel(name);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.class) {
                    pending.remove(name);
                }
                task.run();
            }
        };
        pending.put(name, wrapper);
        handler.postDelayed(wrapper, delayMillis);
    }

    public static void post(String name, Runnable task, long delayMillis) {
        schedule(name, task, delayMillis);
    }

    public static void postDelayed(String name, Runnable task, long delayMillis) {
        schedule(name, task, delayMillis);
    }

    public static synchronized void cancel(String name) {
        Runnable waiting = pending.remove(name);
        if (waiting != null) {
            handler.removeCallbacks(waiting);
        }
    }
}
