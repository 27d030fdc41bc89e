/*
 * Holds one promoted app's fixed texts and image and download URLs, plus three values that change
 * at run time (click count, installed, viewed), and carries them across Intents as a Parcelable.
 * The Parcel constructor and writeToParcel must list the fields in the same order. Image-loaded
 * checks ask Preloader on each call instead of storing a flag, and isExcluded is derived from the
 * installed flag.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import v4.Preloader;

/**
 * One promoted app ("gift") of the app wall. A gift is identified by its app's package name:
 * two entities with the same package name are equal, so a copy read back from an Intent matches
 * the held one. Click count, installed and viewed state change while the app runs.
 */
public class GiftEntity implements Parcelable {

    /**
     * Android rebuilds entities from a Parcel through this CREATOR; newArray serves typed arrays
     * of them.
     */
    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    /**
     * The nine strings are set once in a constructor; only clickCount, installed and viewed change
     * afterwards.
     */
    private final String packageName;
    private final String name;
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String imageUrl;
    private final String secondImageUrl;
    private final String posterUrl;
    private final String downloadUrl;
    private int clickCount;
    private boolean installed;
    private boolean viewed;

    public GiftEntity(String packageName, String name, String title, String description, String iconUrl,
                      String imageUrl, String secondImageUrl, String posterUrl, String downloadUrl) {
        this.packageName = packageName;
        this.name = name;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.secondImageUrl = secondImageUrl;
        this.posterUrl = posterUrl;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes: nine strings, one int, then two bytes;
     * reordering either side shifts every later field.
     */
    protected GiftEntity(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        secondImageUrl = in.readString();
        posterUrl = in.readString();
        downloadUrl = in.readString();
        clickCount = in.readInt();
        // Booleans travel as bytes: writeToParcel writes 1 or 0, and any non-zero byte reads back
        // as true.
        installed = in.readByte() != 0;
        viewed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(secondImageUrl);
        dest.writeString(posterUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(clickCount);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (viewed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled data holds no file descriptors.
        return 0;
    }

    /** The id of a gift is its package name. */
    public String getId() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app's name. */
    public String getName() {
        return name;
    }

    /** The promotion headline. */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the same value as getIconUrl; no separate local path is kept.
     */
    public String getIconPath() {
        return getIconUrl();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondImageUrl() {
        return secondImageUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** True once the main image is in the image cache (see Preloader). */
    public boolean isImageLoaded() {
        // Asked of Preloader on every call, so the answer can change while the entity itself stays
        // the same.
        return Preloader.isLoaded(imageUrl);
    }

    public boolean isSecondImageLoaded() {
        return Preloader.isLoaded(secondImageUrl);
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /** An app that is already installed is not promoted. */
    public boolean isExcluded() {
        return isInstalled();
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public boolean equals(Object o) {
        // Only packageName is compared; TextUtils.equals counts two null names as equal, and
        // subclasses compare like GiftEntity.
        return o instanceof GiftEntity && TextUtils.equals(packageName, ((GiftEntity) o).packageName);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null package name hashes to 0, as every entity with a null name is
        // equal to the others.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        // URLs and description are left out of the text.
        return "GiftEntity{packageName=" + packageName + ", title=" + title + ", clickCount=" + clickCount
                + ", installed=" + installed + ", viewed=" + viewed + '}';
    }
}
