/*
 * Holds the state of one file download: its name, status, source url, local path, downloaded and
 * total size, media type, last-modified time and speed. It is keyed by a long id fixed at
 * construction. It crosses component boundaries as a Parcelable, with the private parcel
 * constructor reading fields in the order writeToParcel writes them. Two downloads are equal when
 * both id and url match, while the hash uses id alone.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download File
 */

public class DownloadFile implements Parcelable {

    /**
     * The id is set only by the constructor or the parcel, and no setter exists, so it cannot
     * change afterwards.
     */
    private long id;

    /**
     * save file name
     */
    private String fileName;

    /**
     * file download status
     */
    private int status = 2;

    private boolean enabled = true;

    /**
     * file download url address
     */
    private String url;

    /**
     * file download save local address
     */
    private String localUrl;

    /**
     * current downloaded size
     */
    private long currentSize;

    /**
     * total file size
     */
    private long totalSize;

    /**
     * file media type
     */
    private String mediaType;

    /**
     * file last modify time
     */
    private long lastModifiedTime;

    /**
     * download speed
     */
    private long speed;

    /**
     * Only the id is assigned here. Name, url, media type and total size stay null or 0 until
     * their setters run, and the remaining fields keep their defaults.
     */
    public DownloadFile(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The reads follow writeToParcel's sequence: long, string, int, string, string, long, long,
     * string, long, long. Changing one side without the other would shift every later value.
     */
    private DownloadFile(Parcel in) {
        id = in.readLong();
        fileName = in.readString();
        status = in.readInt();
        url = in.readString();
        localUrl = in.readString();
        currentSize = in.readLong();
        totalSize = in.readLong();
        mediaType = in.readString();
        lastModifiedTime = in.readLong();
        speed = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild DownloadFile objects and typed
     * arrays from a Parcel.
     */
    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DownloadFile item = (DownloadFile) o;

        // Both the id and the url have to match. url.equals is called on this object's url.
        if (id != item.id
                || !url.equals(item.url))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into an int by XOR-ing its high and low halves. For example, id
        // = 2^32 + 5 gives high half 1 and low half 5, so the hash is 1 ^ 5 = 4. Equal objects
        // share an id, so they share this hash.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "DownloadFile{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                ", mediaType='" + mediaType + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                ", speed=" + speed +
                '}';
    }

    /**
     * The field order here is the one the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(fileName);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(mediaType);
        dest.writeLong(lastModifiedTime);
        dest.writeLong(speed);
    }
}
