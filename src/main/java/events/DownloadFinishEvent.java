package events;

import app.download.DownloadTask;

/**
 * A finished download, shown by MainActivity in the download-finished window.
 */
public class DownloadFinishEvent {

    public final DownloadTask task;

    public DownloadFinishEvent(DownloadTask task) {
        this.task = task;
    }
}
