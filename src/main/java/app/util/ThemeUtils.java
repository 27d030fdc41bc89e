package app.util;

import androidx.core.graphics.ColorUtils;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** True for a colour light enough that dark icons and text read well on it. */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }
}
