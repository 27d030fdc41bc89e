/*
 * A theme backed by an image path, whose type code is worked out from the path prefix. initAsync
 * loads a blurred full bitmap and a small thumbnail, then sets averageColor from paletteColor or
 * from the thumbnail's average color. copyWithType and the Parcel methods extend the base versions
 * with path, blur, mask and color fields; bitmaps are shared by copies only on request and are
 * never parcelled.
 */
package com.android.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import util.ObjectUtils;
import util.Logger;

import image.BitmapColors;
import image.BitmapLoader;

public class PictureColorTheme extends DefaultColorTheme {

    /**
     * These static, non-final codes are what getType returns and what createDrawable compares
     * against.
     */
    public static int TYPE_SKIN = 2;
    public static int TYPE_PICTURE = 3;
    public static int TYPE_URL = 4;

    public static final Parcelable.Creator<PictureColorTheme> CREATOR = new Parcelable.Creator<PictureColorTheme>() {
        @Override
        public PictureColorTheme createFromParcel(Parcel source) {
            return new PictureColorTheme(source);
        }

        @Override
        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };

    public int getBlur() {
        return blur;
    }

    /**
     * A path starting with "skin" gives 2, one starting with "http" gives 4, and any other path,
     * including null, gives 3; for example "skin/a.jpg" gives 2. None of these is 0 or 99, so
     * copyWithType(getType(), …) yields a PictureColorTheme.
     */
    @Override
    public int getType() {
        if (path != null){
            if (path.startsWith("skin")){
                return TYPE_SKIN;
            } else if (path.startsWith("http")){
                return TYPE_URL;
            }
        }
        return TYPE_PICTURE;
    }

    /**
     * No blur by default, and a mask of black at 0x33 alpha; averageColor is given the same value
     * as its field initializer.
     */
    public PictureColorTheme() {
        this.blur = 0;
        this.maskColor = 0x33000000;
        this.averageColor = 0xFF383020;

    }

    protected Bitmap bitmap;
    protected Bitmap thumbBitmap;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean initAsync(Context context) {
        // Each bitmap is loaded only while it is still null, so repeat calls reuse earlier
        // results; averageColor is recomputed only on a call that loaded the thumbnail.
        if (bitmap == null) {
            bitmap = BitmapLoader.load(path, blur);
        }
        if (thumbBitmap == null) {
            int thumbSize;
            // A path ending in "nature_02" loads its thumbnail with 60 instead of 80 as the second
            // argument to BitmapLoader.load.
            if (path != null && path.endsWith("nature_02")){
                thumbSize = 60;
            } else {
                thumbSize = 80;
            }
            thumbBitmap = BitmapLoader.load(path, thumbSize);
            if (Logger.DEBUG){
                Log.e("TAG", "initAsync :"+paletteColor);
            }
            // A nonzero paletteColor takes priority; otherwise the thumbnail's average is used,
            // with the fixed fallback shown passed to getAverageColor.
            if (paletteColor != 0){
                averageColor = paletteColor;
            } else {
                averageColor = BitmapColors.getAverageColor(thumbBitmap, -13094880);
            }
        }
        // Success requires both bitmaps; if the path fails to load, later calls try again because
        // the fields stay null.
        return bitmap != null && thumbBitmap != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality uses only the path, and any PictureColorTheme that reports itself as dark is
        // never equal to this one.
        if (obj instanceof PictureColorTheme) {
            PictureColorTheme other = (PictureColorTheme) obj;
            if (other.isDarkTheme()) {
                return false;
            }
            return ObjectUtils.areEqual(path, other.path);
        }
        return false;
    }

    @Override
    public DefaultColorTheme copyWithType(int type, boolean copyBitmap) {
        DefaultColorTheme copy = super.copyWithType(type, copyBitmap);
        if (copy instanceof PictureColorTheme) {
            PictureColorTheme pictureColorTheme = (PictureColorTheme) copy;
            pictureColorTheme.path = path;
            pictureColorTheme.blur = blur;
            pictureColorTheme.maskColor = maskColor;
            if (copyBitmap) {
                pictureColorTheme.bitmap = bitmap;
                pictureColorTheme.thumbBitmap = thumbBitmap;
                pictureColorTheme.paletteColor = paletteColor;
                pictureColorTheme.averageColor = averageColor;
            }
        }
        return copy;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public Object createDrawable(int i) {
        // Skin paths get an asset prefix, for example "skin/a.jpg" becomes
        // "/android_asset/skin/a.jpg"; other types return the raw path, so this override returns a
        // String instead of a drawable.
        if (getType() == TYPE_SKIN) {
            return "/android_asset/" + this.path;
        }
        return this.path;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getPaletteColor() {
        return paletteColor;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPaletteColor(int paletteColor) {
        this.paletteColor = paletteColor;
    }

    protected String path;
    protected int blur;
    protected int maskColor;
    private int averageColor = 0xFF383020;
    private int paletteColor;

    /**
     * The six base ints are read first, then the five fields in the order writeToParcel appends
     * them; bitmaps are not parcelled and stay null until initAsync.
     */
    protected PictureColorTheme(Parcel in) {
        super(in);
        this.path = in.readString();
        this.blur = in.readInt();
        this.maskColor = in.readInt();
        this.averageColor = in.readInt();
        this.paletteColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, matching the read order of the Parcel constructor
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
        dest.writeInt(this.blur);
        dest.writeInt(this.maskColor);
        dest.writeInt(this.averageColor);
        dest.writeInt(this.paletteColor);
    }
}
