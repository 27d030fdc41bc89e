package loader;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContextHolder;

/**
 * When the gift list was last fetched from the server, and how long a fetched list stays fresh.
 */
public final class UpdateConfig {

    /** A full update is due 12 hours after the last one. */
    private static final long UPDATE_INTERVAL = 12 * 60 * 60 * 1000L;
    /** A lighter check (checkSubUpdate) is due one hour after the last update. */
    private static final long SUB_UPDATE_INTERVAL = 60 * 60 * 1000L;
    private static final String KEY_LAST_UPDATE = "last_update_time";

    private UpdateConfig() {
    }

    /** 0 when the list was never fetched or no application is known yet. */
    public static long lastUpdateTime() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong(KEY_LAST_UPDATE, 0);
    }

    public static void setLastUpdateTime(long time) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(KEY_LAST_UPDATE, time).apply();
        }
    }

    public static long updateInterval() {
        return UPDATE_INTERVAL;
    }

    public static long subUpdateInterval() {
        return SUB_UPDATE_INTERVAL;
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getInstance().getApplication();
        return context == null ? null : context.getSharedPreferences("app_wall_update", Context.MODE_PRIVATE);
    }
}
