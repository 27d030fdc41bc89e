package app.prefs;

import app.browser.AppPreferences;

/**
 * Settings of the home page kept in the app's default preferences.
 */
public final class HomePrefs {
    /** Whether the user has opened the home items for editing at least once. */
    private static final String KEY_HOME_ITEM_EDITED = "prisario_home_item_edited";

    private HomePrefs() {
    }

    public static void setHomeItemEdited(boolean edited) {
        AppPreferences.getInstance().putBoolean(KEY_HOME_ITEM_EDITED, edited);
    }
}
