package app.event;

import app.model.DownloadRecord;

/**
 * Posted when a download task has finished and its record was updated.
 */
public class TaskUpdatedEvent {

    public final DownloadRecord task;

    public TaskUpdatedEvent(DownloadRecord task) {
        this.task = task;
    }
}
