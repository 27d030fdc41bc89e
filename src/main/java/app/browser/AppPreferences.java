/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with typed getters that
 * fall back to a caller-supplied default and setters that each open an editor, store one value and
 * apply it. Other classes pass the key constants to the generic methods. The night-mode,
 * auto-night, day/night time, first-show, English-switch and cache keys also have their own
 * accessors with fixed defaults. The store is fetched once, from the context held by
 * AppContextHolder, so that holder must be ready before the first getInstance call.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.AppContextHolder;

/**
 * SharedPreferences 的访问入口。
 */
public class AppPreferences {

    // ---- Key 常量 ----
    public static final String KEY_MARKDOWN_SORT_BY = "prisario_markdown_sort_by";
    public static final String KEY_SHOW_SHORTCUT_PERMISSION = "preference_shortcut_permission";
    public static final String KEY_SWITCH_ENGLISH = "prisario_switch_english";
    public static final String KEY_CACHE = "Cache";
    public static final String KEY_DAY_ON_TIME = "prisario_day_on_time";
    public static final String KEY_NIGHT_ON_TIME = "prisario_night_on_time";
    public static final String KEY_IS_FIRST_SHOW = "prisario_first_show_night_mode";
    public static final String KEY_FOLLOW_SYSTEM_NIGHT_MODE = "night_follow_the_system_enable";
    public static final String KEY_AUTO_NIGHT_MODE_ON_OFF = "prisario_auto_night_on_off";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppPreferences instance;
    private SharedPreferences preferences;

    /**
     * The unsynchronized null test keeps later calls lock-free, and the second test inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    private AppPreferences() {
        // Takes the application context from AppContextHolder, so the singleton keeps no reference
        // to an activity.
        Context context = AppContextHolder.getInstance().getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so a read
     * right after sees the new value, but a failed write is never reported.
     */
    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt3(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Delegates to putBoolean2; both write the key in the same way.
     */
    public void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    /**
     * Delegates to putInt3, which BookmarkSorter also calls directly.
     */
    public void putInt(String key, int value) {
        putInt3(key, value);
    }

    public void putLong2(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    // ---- 针对常用 key 的便捷方法 ----

    public boolean isFollowSystemNight() {
        return preferences.getBoolean(KEY_FOLLOW_SYSTEM_NIGHT_MODE, false);
    }

    public void setFollowSystemNight(boolean b) {
        preferences.edit().putBoolean(KEY_FOLLOW_SYSTEM_NIGHT_MODE, b).apply();
    }

    public boolean isAutoNightOn() {
        return preferences.getBoolean(KEY_AUTO_NIGHT_MODE_ON_OFF, false);
    }

    public void setAutoNightOn(boolean b) {
        preferences.edit().putBoolean(KEY_AUTO_NIGHT_MODE_ON_OFF, b).apply();
    }

    public long getDayOnTime() {
        // Defaults to 420 (60 × 7) when nothing is stored; getNightOnTime defaults to 1140 (60 ×
        // 19).
        return preferences.getLong(KEY_DAY_ON_TIME, 60L * 7);
    }

    public long getNightOnTime() {
        return preferences.getLong(KEY_NIGHT_ON_TIME, 60L * 19);
    }

    public void setDayOnTime(long t) {
        preferences.edit().putLong(KEY_DAY_ON_TIME, t).apply();
    }

    public void setNightOnTime(long t) {
        preferences.edit().putLong(KEY_NIGHT_ON_TIME, t).apply();
    }

    public void setFirstShowNightMode(boolean isFirstShow) {
        preferences.edit().putBoolean(KEY_IS_FIRST_SHOW, isFirstShow).apply();
    }

    public boolean isFirstShowNightMode() {
        // Defaults to true, so until false is written this reports a first showing.
        return preferences.getBoolean(KEY_IS_FIRST_SHOW, true);
    }

    /**
     * The primitive read is autoboxed, so the returned Boolean is never null.
     */
    public Boolean getSwitchEnglish() {
        return preferences.getBoolean(KEY_SWITCH_ENGLISH, false);
    }

    /**
     * bool is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setSwitchEnglish(Boolean bool) {
        preferences.edit().putBoolean(KEY_SWITCH_ENGLISH, bool).apply();
    }

    /**
     * Only a reader exists here; the key can be written through the generic setters with
     * KEY_CACHE.
     */
    public boolean getCache() {
        return preferences.getBoolean(KEY_CACHE, false);
    }
}
