/*
 * Describes one download, carries it across a Parcel and derives its progress and completion. It
 * holds the id, file name, remote and local URLs, byte counts, media type, modification time and
 * speed, plus a status code and a pending flag. Identity is the id alone: equals and hashCode
 * ignore every other field, so two objects with the same id but different progress compare equal.
 * Progress and completion are computed from the byte counts and status rather than stored.
 */
package com.prisario.browser.module.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFile implements Parcelable
{
    public static final Creator CREATOR = new DownloadFileCreator();

    private long id;
    private String fileName;
    /**
     * Starts at 2, the value isFinished treats as finished, so a new object reports finished until
     * setStatus stores another code.
     */
    private int status = 2;
    private String url;
    private String localUrl;
    private long currentSize;
    private long totalSize;
    private String mediaType;
    private long lastModifiedTime;
    /**
     * Defaults to true, and this initializer also runs for the Parcel constructor, which does not
     * read it, so a copy read back is pending again.
     */
    private boolean pending = true;
    private long speed;

    /**
     * Only the id is set; the other fields keep their defaults until the setters run.
     */
    DownloadFile(long id)
    {
        this.id = id;
    }

    public final long getId()
    {
        return id;
    }

    public final void setStatus(int status)
    {
        this.status = status;
    }

    public final void setCurrentSize(long current)
    {
        this.currentSize = current;
    }

    public final void setFileName(String name)
    {
        this.fileName = name;
    }

    public final String getFileName()
    {
        return fileName;
    }

    public final void setTotalSize(long total)
    {
        this.totalSize = total;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    public final void setLastModifiedTime(long time)
    {
        this.lastModifiedTime = time;
    }

    public final void setLocalUrl(String localUrl)
    {
        this.localUrl = localUrl;
    }

    public final boolean isPending()
    {
        return pending;
    }

    public final void clearPending()
    {
        this.pending = false;
    }

    public final void setSpeed(long speed)
    {
        this.speed = speed;
    }

    public final void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public final String getUrl()
    {
        return this.url;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        DownloadFile file = (DownloadFile) obj;
        // Only the ids are compared, so names, sizes and status play no part in equality.
        return this.id == file.id;
    }

    public final String getLocalUrl()
    {
        return this.localUrl;
    }

    public final long getCurrentSize()
    {
        return this.currentSize;
    }

    public final long getTotalSize()
    {
        return this.totalSize;
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, the same mix Long.hashCode uses, which keeps
        // hash codes equal whenever equals finds the ids equal.
        return (int) (this.id ^ this.id >>> 32);
    }

    public final String getMediaType()
    {
        return this.mediaType;
    }

    public final long getLastModifiedTime()
    {
        return this.lastModifiedTime;
    }

    public final long getSpeed()
    {
        return speed;
    }

    public final int getProgress()
    {
        // Both sizes must be positive, which also rules out division by zero; for 512 of 2048
        // bytes, 512 * 100f / 2048 gives 25, and any fraction is truncated toward zero.
        if (totalSize > 0 && currentSize > 0)
        {
            return (int) ((currentSize * 100f) / totalSize);
        }
        return 0;
    }

    public final boolean isFinished()
    {
        // A negative total also counts as finished, whatever the status.
        return (status == 2) || totalSize < 0;
    }


    @Override
    public String toString()
    {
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
     * Reads in exactly the order writeToParcel writes; pending is not part of the stream.
     */
    private DownloadFile(Parcel source)
    {
        id = source.readLong();
        fileName = source.readString();
        status = source.readInt();
        url = source.readString();
        localUrl = source.readString();
        currentSize = source.readLong();
        totalSize = source.readLong();
        mediaType = source.readString();
        lastModifiedTime = source.readLong();
        speed = source.readLong();
    }

    /**
     * Package-visible route to the private Parcel constructor; the byte argument only picks this
     * overload.
     */
    DownloadFile(Parcel source, byte unused)
    {
        this(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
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
