package app.event;

import app.download.DownloadTask;

/**
 * A download task that was just added, already finished (a saved screenshot).
 */
public class DownloadEvent {

    public final DownloadTask task;

    public DownloadEvent(DownloadTask task) {
        this.task = task;
    }
}
