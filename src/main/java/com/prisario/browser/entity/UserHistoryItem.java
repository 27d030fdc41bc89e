/*
 * Holds one browsing-history entry (id, title, URL, visit time and visit count) plus a checked
 * flag, and moves it across a Parcel. create stamps a new entry with the current time and zero
 * visits. writeToParcel and the private Parcel constructor handle the same five fields in the same
 * order, so a field added to one must be added to the other at the same position.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable
{
    public static final Creator CREATOR = new HistoryItemCreator();
    private int historyId;
    private String title;
    private String url;
    private long visitTime;
    private int visits;
    /**
     * Only markChecked sets this, and nothing here clears it; it is not written to the Parcel, so
     * a copy read back starts false.
     */
    private boolean checked;

    public UserHistoryItem()
    {
    }

    public final void setHistoryId(int historyId)
    {
        this.historyId = historyId;
    }

    public final void setVisitTime(long visitTime)
    {
        this.visitTime = visitTime;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void markChecked()
    {
        checked = true;
    }

    public final void setVisits(int visits)
    {
        this.visits = visits;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    private UserHistoryItem(Parcel source)
    {

        historyId = source.readInt();
        title = source.readString();
        url = source.readString();
        visitTime = source.readLong();
        visits = source.readInt();
    }

    /**
     * Package-visible route to the private Parcel constructor; the byte argument only selects this
     * overload.
     */
    UserHistoryItem(Parcel source, byte unused)
    {
        this(source);
    }

    public final static UserHistoryItem create(final String title, final String url)
    {
        UserHistoryItem item = new UserHistoryItem();
        item.title = title;
        item.url = url;
        // Wall-clock milliseconds at creation; historyId stays 0 until setHistoryId is called.
        item.visitTime = System.currentTimeMillis();
        item.visits = 0;
        return item;
    }

    public final int getHistoryId()
    {
        return this.historyId;
    }

    public final String getTitle()
    {
        return this.title;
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

    public final long getVisitTime()
    {
        return this.visitTime;
    }

    public final long getVisits()
    {
        return this.visits;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.historyId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeLong(this.visitTime);
        dest.writeInt(this.visits);
    }

}
