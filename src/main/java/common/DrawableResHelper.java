package common;

import net.fast.web.browser.R;

/**
 * Drawable ids of the weather screen.
 */
public abstract class DrawableResHelper {
    /** The small mark set before the weather app's description. */
    public static int labelIcon = R.drawable.weather_label_icon;
}
