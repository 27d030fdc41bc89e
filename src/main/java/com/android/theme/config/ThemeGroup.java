/*
 * A named, flagged group of color themes that can be sent through a Parcel. The theme list is
 * written with writeTypedList and rebuilt with DefaultColorTheme.CREATOR, in the same field order
 * as the writer. getDisplayName maps the known group names to their label constants.
 */
package com.android.theme.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.theme.DefaultColorTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeGroup implements Parcelable {

    public static final Parcelable.Creator<ThemeGroup> CREATOR = new Parcelable.Creator<ThemeGroup>() {
        @Override
        public ThemeGroup createFromParcel(Parcel source) {
            return new ThemeGroup(source);
        }

        @Override
        public ThemeGroup[] newArray(int size) {
            return new ThemeGroup[size];
        }
    };

    /**
     * This returns the group's own list, not a copy, so callers that change it change the group.
     */
    public List getThemes() {
        return this.themes;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Each known name returns a constant with the same text, so the result equals name for those;
     * unknown names come back unchanged, and a null name returns null.
     */
    public String getDisplayName(Context context) {
        if ("All".equals(name)) {
            return ALL;
        }
        if ("Custom".equals(name)) {
            return CUSTOM;
        }
        if ("Cartoon".equals(name)) {
            return CARTOON;
        }
        if ("Gradient".equals(name)) {
            return GRADIENT;
        }
        if ("Animal".equals(name)) {
            return ANIMAL;
        }
        if ("Nature".equals(name)) {
            return NATURE;
        }
        if ("Others".equals(name)) {
            return OTHERS;
        }
        return name;
    }

    public static final String ALL = "All";
    public static final String CUSTOM = "Custom";
    public static final String CARTOON = "Cartoon";
    public static final String OTHERS = "Others";
    public static final String GRADIENT = "Gradient";
    public static final String ANIMAL = "Animal";
    public static final String NATURE = "Nature";

    private boolean visible;
    private int groupId;
    private String name;
    private boolean locked;
    private final List themes;
    private boolean featured;

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void addTheme(DefaultColorTheme defaultColorTheme) {
        themes.add(defaultColorTheme);
    }

    /**
     * A new group starts with an empty list, all flags false, groupId 0 and a null name.
     */
    public ThemeGroup() {
        this.themes = new ArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Name, featured, locked, visible, groupId and themes are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte(this.featured ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.groupId);
        dest.writeTypedList(this.themes);
    }

    /**
     * Fields are read in write order; each flag byte is true when nonzero, and the themes come
     * back as base DefaultColorTheme instances through its CREATOR.
     */
    protected ThemeGroup(Parcel in) {
        this.name = in.readString();
        this.featured = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.groupId = in.readInt();
        this.themes = in.createTypedArrayList(DefaultColorTheme.CREATOR);
    }

}
