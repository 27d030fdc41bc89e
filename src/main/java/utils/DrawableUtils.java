package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A rounded fill of color (corner radius in px) that shows a ripple of rippleColor when pressed. */
    public static Drawable createRippleBackground(int color, int rippleColor, int radius) {
        GradientDrawable content = new GradientDrawable();
        content.setColor(color);
        content.setCornerRadius(radius);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, null);
    }
}
