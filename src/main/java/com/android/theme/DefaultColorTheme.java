/*
 * A color theme built from an id, a theme color, an accent and up to three gradient stops, which
 * createDrawable turns into a top-to-bottom GradientDrawable. copyWithType clones these fields
 * into a DarkTheme, DefaultColorTheme or PictureColorTheme chosen by a type code. Parcelable
 * support writes six ints in a fixed order that the Parcel constructor reads back in the same
 * order, and subclasses append their own fields after them.
 */
package com.android.theme;

import colortheme.BaseColorTheme;

import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

public class DefaultColorTheme extends BaseColorTheme implements Parcelable {

    protected int id;
    protected int themeColor;

    private int startColor;
    private int middleColor;
    private int endColor;
    private int accent;

    public int getEndColor() {
        return endColor;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public int getStartColor() {
        return startColor;
    }

    /**
     * A new GradientDrawable is built on every call from the stops returned by gradientColors.
     */
    public Object createDrawable(int i) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors());
    }

    private int[] gradientColors() {
        // A middleColor of 0 means there is no middle stop: start 0xFFFF0000, middle 0 and end
        // 0xFF0000FF give two stops, while any nonzero middle gives three, so a fully transparent
        // black middle stop cannot be shown.
        if (middleColor == 0) {
            return new int[]{startColor, endColor};
        }
        return new int[]{startColor, middleColor, endColor};
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The classes must match exactly, and only the three gradient stops are compared; id,
     * themeColor and accent do not affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DefaultColorTheme other = (DefaultColorTheme) obj;
        if (this.startColor != other.startColor) {
            return false;
        }
        if (this.middleColor != other.middleColor) {
            return false;
        }
        return this.endColor == other.endColor;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    /**
     * Type 99 gives a DarkTheme, type 0 a DefaultColorTheme, and any other value a
     * PictureColorTheme; the base copy reads only the type, while PictureColorTheme's override
     * reads copyBitmap.
     */
    public DefaultColorTheme copyWithType(int type, boolean copyBitmap) {
        DefaultColorTheme other;
        if (type == 99) {
            other = new DarkTheme();
        } else if (type == 0) {
            other = new DefaultColorTheme();
        } else {
            other = new PictureColorTheme();
        }
        // Only base fields are copied here, so subclass fields keep their constructor defaults
        // until an override fills them.
        other.id = id;
        other.themeColor = themeColor;
        other.startColor = startColor;
        other.middleColor = middleColor;
        other.endColor = endColor;
        other.accent = accent;
        return other;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String getPath() {
        return "";
    }

    /**
     * The order start, middle, end, themeColor, accent, id must match the Parcel constructor
     * exactly; subclasses write their extra fields after these six ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startColor);
        dest.writeInt(this.middleColor);
        dest.writeInt(this.endColor);
        dest.writeInt(this.themeColor);
        dest.writeInt(this.accent);
        dest.writeInt(this.id);
    }

    public DefaultColorTheme() {
    }

    protected DefaultColorTheme(Parcel in) {
        this.startColor = in.readInt();
        this.middleColor = in.readInt();
        this.endColor = in.readInt();
        this.themeColor = in.readInt();
        this.accent = in.readInt();
        this.id = in.readInt();
    }

    /**
     * Rebuilds base DefaultColorTheme instances from parcels; ThemeGroup uses it to restore its
     * theme list.
     */
    public static final Parcelable.Creator<DefaultColorTheme> CREATOR = new Parcelable.Creator<DefaultColorTheme>() {
        @Override
        public DefaultColorTheme createFromParcel(Parcel source) {
            return new DefaultColorTheme(source);
        }

        @Override
        public DefaultColorTheme[] newArray(int size) {
            return new DefaultColorTheme[size];
        }
    };
}
