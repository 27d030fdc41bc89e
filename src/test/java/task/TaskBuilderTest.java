/*
 * Checks that TaskBuilder runs a task body on a worker thread and delivers its result, together
 * with the target given to create, to the callback on the main thread. The body records its thread
 * and releases a latch; the test waits on the latch, then drains the main looper until the
 * callback has run. Atomic references carry values between the threads.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskBuilderTest {

    @Test
    public void bodyRunsOffTheMainThreadAndItsResultReachesTheCallbackOnTheMainThread() throws Exception {
        final Thread mainThread = Looper.getMainLooper().getThread();
        final AtomicReference<Thread> bodyThread = new AtomicReference<>();
        final AtomicReference<Thread> callbackThread = new AtomicReference<>();
        final AtomicReference<String> received = new AtomicReference<>();
        final AtomicReference<Object> receivedTarget = new AtomicReference<>();
        // Lets the test block until the body has run on its own thread.
        final CountDownLatch bodyDone = new CountDownLatch(1);
        final Object target = new Object();

        TaskBuilder.create(target).setBody(new TaskBody<Object, String, String>() {
            @Override
            public String run(Object t, TaskContext context, String... params) {
                bodyThread.set(Thread.currentThread());
                bodyDone.countDown();
                // The single vararg done comes back as done!.
                return params[0] + "!";
            }
        }).setCallback(new TaskCallback<Object, String>() {
            @Override
            public void onResult(Object t, String result) {
                callbackThread.set(Thread.currentThread());
                receivedTarget.set(t);
                received.set(result);
            }
        }).execute("done");

        // Fails if the body has not run within 5 s.
        assertTrue(bodyDone.await(5, TimeUnit.SECONDS));
        // The callback is posted to the main looper, so the looper is drained until the result
        // arrives or 5 s pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (received.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertNotSame(mainThread, bodyThread.get());
        assertEquals("done!", received.get());
        assertSame(mainThread, callbackThread.get());
        // The callback receives the same target object passed to create.
        assertSame(target, receivedTarget.get());
    }
}
