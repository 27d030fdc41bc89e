/*
 * Checks that DelayedExecutor posts to the main looper. idleFor advances the looper's clock, so a
 * 300 ms task runs only once 300 ms have passed, and removeCallbacks cancels it before then.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DelayedExecutorTest {

    @Test
    public void delayedTaskRunsOnTheMainLooperOnlyOnceItsDelayHasPassed() {
        AtomicInteger runs = new AtomicInteger();
        DelayedExecutor.getInstance().postDelayed(runs::incrementAndGet, 300);

        // 299 ms is one short of the delay, so nothing has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, runs.get());

        // The extra millisecond reaches 300 ms, and the task runs exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());
    }

    @Test
    public void removedTaskNeverRuns() {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        DelayedExecutor.getInstance().postDelayed(task, 300);
        DelayedExecutor.getInstance().removeCallbacks(task);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, runs.get());
    }
}
