package app.task;

import app.model.DownloadRecord;

/**
 * Receives the state changes of a download task. The queue calls these on the main thread.
 */
public abstract class TaskListener {
    public final String tag;

    public TaskListener(String tag) {
        this.tag = tag;
    }

    /** The task was queued (status 1 waiting). */
    public abstract void onStart(DownloadRecord task);

    /** Bytes arrived; called at most about every 300 ms while loading. */
    public abstract void onProgress(DownloadRecord task);

    public abstract void onPause(DownloadRecord task);

    public abstract void onError(DownloadRecord task);

    /** file is the written java.io.File. */
    public abstract void onFinish(Object file, DownloadRecord task);
}
