package task;

import android.os.Handler;

import java.util.function.IntConsumer;

/**
 * Handed to a running TaskBody, which reports its progress through it.
 */
public final class TaskContext {

    private final Handler mainHandler;
    private final IntConsumer progressListener;

    TaskContext(Handler mainHandler, IntConsumer progressListener) {
        this.mainHandler = mainHandler;
        this.progressListener = progressListener;
    }

    /**
     * Delivers the progress value to the task's progress listener on the main thread. Without a
     * listener the value is dropped.
     */
    public void updateProgress(final int progress) {
        if (progressListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.accept(progress);
                }
            });
        }
    }
}
