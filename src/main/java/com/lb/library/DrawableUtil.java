package com.lb.library;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.ColorUtils;

public class DrawableUtil {

    /**
     * A solid shape of the given color with all corners rounded by radius pixels.
     */
    public static Drawable createRoundDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A rounded background of normalColor that, while pressed, shows overlayColor laid over it
     * (for example 0x33FFFFFF lightens it by 20% white).
     */
    public static Drawable createRoundSelector(int normalColor, int overlayColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                createRoundDrawable(ColorUtils.compositeColors(overlayColor, normalColor), radius));
        selector.addState(new int[0], createRoundDrawable(normalColor, radius));
        return selector;
    }
}
