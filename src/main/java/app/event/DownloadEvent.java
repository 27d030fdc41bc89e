package app.event;

import app.model.DownloadRecord;

/**
 * A download task that was just added, already finished (a saved screenshot).
 */
public class DownloadEvent {

    public final DownloadRecord task;

    public DownloadEvent(DownloadRecord task) {
        this.task = task;
    }
}
