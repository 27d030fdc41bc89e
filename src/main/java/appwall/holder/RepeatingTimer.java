/*
 * Runs a task on the main thread once per interval using delayed Handler messages, and can be
 * paused and resumed without losing the part of the interval already waited.
 */
package appwall.holder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Timer that repeats at a fixed interval
 */
public class RepeatingTimer {
    private final long intervalMillis;
    private boolean running;
    private Runnable task;
    private long startTime;
    /**
     * Time already counted toward the current interval before the last pause.
     */
    private long elapsedTime;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handler.removeMessages(1);
            // While running, the next countdown is scheduled before the task runs, so the period
            // does not include the task's own run time.
            if (running) {
                startTime = SystemClock.elapsedRealtime();
                elapsedTime = 0L;
                handler.sendEmptyMessageDelayed(1, intervalMillis);
            }
            Runnable task = RepeatingTimer.this.task;
            if (task != null) {
                task.run();
            }
        }
    };

    public RepeatingTimer(Runnable runnable, long interval) {
        // Intervals of 2 seconds or less fall back to 10 seconds
        this.intervalMillis = interval <= 2000L ? 10000L : interval;
        task = runnable;
    }

    public void pause() {
        if (running) {
            running = false;
            elapsedTime += SystemClock.elapsedRealtime() - startTime;
        }
        handler.removeMessages(1);
    }

    public void reset() {
        elapsedTime = 0L;
        startTime = SystemClock.elapsedRealtime();
        handler.removeMessages(1);
        if (running) {
            handler.sendEmptyMessageDelayed(1, intervalMillis);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            handler.removeMessages(1);
            // Waits only what is left: with a 10000 ms interval and 4000 ms counted before a
            // pause, the next run comes 6000 ms after start. The max keeps the delay from going
            // negative.
            handler.sendEmptyMessageDelayed(1, Math.max(0L, intervalMillis - elapsedTime));
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
