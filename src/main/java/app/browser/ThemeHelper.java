/*
 * Returns ThemeManager's current background colour as the theme colour.
 */
package app.browser;

import app.settings.ThemeManager;

public abstract class ThemeHelper {

    public static int getThemeColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }
}
