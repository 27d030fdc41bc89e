/*
 * Carries one bookmark record as a mutable bean: id, title, url, type, image url, parent id,
 * position, two timestamps and folder level. It can cross component or process boundaries as an
 * Android Parcelable. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them, so the two must be changed together. Equality and hash code look only at id, so two
 * items with the same id but different titles or urls count as one in sets and maps.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 书签实体类
 */
public class BookmarkItem implements Parcelable {

    // 书签id
    private int id;

    // 标题
    private String title;

    // url地址
    private String url;

    // 书签类型
    private int type;

    private String imageUrl;

    /**
     * An item starts with -1 until setParentId or the parcel constructor replaces it.
     */
    private int parentId = -1;

    private int position;

    private long createTime;

    private long updateTime;

    private int folderLevel;

    public BookmarkItem() {

    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getFolderLevel() {
        return folderLevel;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * The DAO keeps the last_open_time column in createTime (and create_time in updateTime).
     */
    public long getLastOpenTime() {
        // This reads the same field as getCreateTime, so a call to setCreateTime changes what both
        // getters return.
        return createTime;
    }

    public int getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolderLevel(int folderLevel) {
        this.folderLevel = folderLevel;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The reads must follow writeToParcel's order exactly: int, string, string, int, string, int,
     * int, long, long, int. If one read were moved, each later value would land in the wrong
     * field.
     */
    protected BookmarkItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        url = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        parentId = in.readInt();
        position = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        folderLevel = in.readInt();
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds a BookmarkItem from a
     * Parcel. newArray gives typed arrays for parceled lists.
     */
    public static final Creator<BookmarkItem> CREATOR = new Creator<BookmarkItem>() {
        @Override
        public BookmarkItem createFromParcel(Parcel in) {
            return new BookmarkItem(in);
        }

        @Override
        public BookmarkItem[] newArray(int size) {
            return new BookmarkItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BookmarkItem item = (BookmarkItem) o;

        // Only id is compared, so items with the same id but different content are equal.
        if (item.id != id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returning id keeps the hash code consistent with equals: equal items share an id and so
        // share a hash.
        return id;
    }

    @Override
    public String toString() {
        // Type, image url, position and both timestamps are left out of this text.
        return "BookmarkItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", parentId='" + parentId + '\'' +
                ", folderLevel='" + folderLevel + '\'' +
                '}';
    }

    /**
     * The field order here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeInt(parentId);
        dest.writeInt(position);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(folderLevel);
    }
}
