/*
 * A dark variant of the gradient theme that reports itself as dark, returns type 99 (which
 * copyWithType maps back to DarkTheme) and finishes initAsync at once. Equality and hashing use
 * only themeColor.
 */
package com.android.theme;

import android.content.Context;

import util.ObjectUtils;

public class DarkTheme extends DefaultColorTheme {

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public boolean initAsync(Context context) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DarkTheme)) {
            return false;
        }
        // The cast is to the base type, and only themeColor is compared, unlike the base
        // gradient-stop equality; two DarkThemes with equal themeColor but different gradients are
        // equal, which hashCode matches by returning themeColor.
        DefaultColorTheme that = (DefaultColorTheme) o;
        return ObjectUtils.areEqual(themeColor, that.themeColor);
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public int hashCode() {
        return themeColor;
    }

    @Override
    public String toString() {
        return "DarkTheme{" +
                "mThemeColor=" + themeColor +
                '}';
    }
}
