package events;

import app.model.DownloadRecord;

/**
 * A finished download, shown by MainActivity in the download-finished window.
 */
public class DownloadFinishEvent {

    public final DownloadRecord task;

    public DownloadFinishEvent(DownloadRecord task) {
        this.task = task;
    }
}
