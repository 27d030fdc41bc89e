/*
 * Holds one browsing-history entry: id, title, url, visit time, a visit count, an icon url and a
 * pinned flag. New entries are stamped with the current time and a count of 0, either by the
 * no-argument constructor or by the create factory. The entry can be parceled, and the parcel
 * constructor reads id, title, url, time, count and icon url in the order that writeToParcel
 * writes them.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 用户历史记录实体类
 */
public class UserHistoryItem implements Parcelable {

    // 记录id
    private int id;

    // 记录标题
    private String title;

    // url地址
    private String url;

    // 浏览时间
    private long time;

    // 访问该网址的次数
    private int visitCount;

    // 网站图标url地址
    private String iconUrl;

    // 是否常用
    private boolean pinned;

    /**
     * Every instance made this way starts with the current wall-clock time in milliseconds and a
     * visit count of 0.
     */
    public UserHistoryItem() {
        setTime(System.currentTimeMillis());
        setVisitCount(0);
    }

    /**
     * The factory sets the title and url, and sets the time, count and a null icon url again
     * explicitly. As a result the returned item's time is taken at the end of the call, not at
     * construction.
     */
    public static UserHistoryItem create(String title, String url) {
        UserHistoryItem item = new UserHistoryItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setTime(System.currentTimeMillis());
        item.setVisitCount(0);
        item.setIconUrl(null);
        return item;
    }

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The int count is widened to long on return, so callers get a long.
     */
    public long getVisitCount() {
        return visitCount;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    /**
     * The mark column (1 when the url is bookmarked) is kept in visitCount, as the DAO reads it.
     */
    public void setMark(int mark) {
        setVisitCount(mark);
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The parcel constructor reads id, title, url, time, visit count and icon url, matching
     * writeToParcel's order field for field.
     */
    private UserHistoryItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        url = in.readString();
        time = in.readLong();
        visitCount = in.readInt();
        iconUrl = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild UserHistoryItem objects and typed
     * arrays.
     */
    public static final Creator<UserHistoryItem> CREATOR = new Creator<UserHistoryItem>() {
        @Override
        public UserHistoryItem createFromParcel(Parcel in) {
            return new UserHistoryItem(in);
        }

        @Override
        public UserHistoryItem[] newArray(int size) {
            return new UserHistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must stay in step with the Parcel constructor above.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(time);
        dest.writeInt(visitCount);
        dest.writeString(iconUrl);
    }
}
