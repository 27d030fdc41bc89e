package com.android.ijoysoftlib.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * The color with its alpha scaled by fraction (0 to 1): 1 keeps it as it is, 0 makes it fully
     * transparent. The RGB channels are kept.
     */
    public static int blend(int color, float fraction) {
        int alpha = Math.round(Color.alpha(color) * fraction);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
