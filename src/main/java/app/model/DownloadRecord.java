package app.model;

import java.io.Serializable;

/**
 * One download task as stored in the task table. status is 0 none, 1 waiting, 2 loading,
 * 3 paused, 4 error or 5 finished.
 */
public class DownloadRecord {
    /** Unique key of the task, "<url>_<millis>" for downloads started by the user. */
    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** Share of the file downloaded, from 0 to 1. */
    public float progress;
    public long totalSize;
    public long downloadedSize;
    public int status;
    public long date;
    /** Stored serialized with the row; a ProgressExtra1 for the app's own downloads. */
    public Serializable extra;
    /** Bytes per second while loading; not stored. */
    public long speed;
    /** Why the last attempt failed, while status is 4; not stored. */
    public Throwable error;
    /** Rank the downloads list gives the task when sorting by file type; not stored. */
    public int sortOrder;

    /** Two records are the same task when their tags are equal, whichever copy (queue or table) they are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadRecord && java.util.Objects.equals(tag, ((DownloadRecord) o).tag);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(tag);
    }
}
