package app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded shape drawables for buttons and chips.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    /**
     * A rounded shape of color that, while pressed, has pressedColor laid over it; a translucent
     * pressedColor therefore lightens or darkens the color rather than replacing it.
     */
    public static Drawable createRoundedBackground(int color, int pressedColor, float radius) {
        Drawable pressed = new LayerDrawable(new Drawable[]{
                createRoundedFill(radius, color), createRoundedFill(radius, pressedColor)});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, createRoundedFill(radius, color));
        return drawable;
    }

    public static Drawable createPressedBackground(int color, int pressedColor, float radius) {
        return createRoundedBackground(color, pressedColor, radius);
    }

    public static Drawable createRoundedDrawable(int color, int pressedColor, float radius) {
        return createRoundedBackground(color, pressedColor, radius);
    }

    public static GradientDrawable createRoundedFill(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
