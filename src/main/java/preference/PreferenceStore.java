package preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.browser.AppPreferences;
import util.AppContextHolder;

/**
 * A key-value store on SharedPreferences. getInstance() is the app's default preferences, the
 * same file that AppPreferences and PrefsManager use; a named store is a file of its own.
 */
public class PreferenceStore {

    private static volatile PreferenceStore instance;

    // Null for the app's default preferences.
    private final String name;

    private String[] resetKeys = new String[0];

    public PreferenceStore(String name) {
        this.name = name;
    }

    /** Names the keys of this store that a reset of its counters clears (none by default). */
    public void setResetKeys(String... keys) {
        resetKeys = keys;
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(null);
                }
            }
        }
        return instance;
    }

    /** Looked up on every call, so the store always follows the current application. */
    protected SharedPreferences getPreferences() {
        if (name == null) {
            return AppPreferences.getInstance().getSharedPreferences();
        }
        return AppContextHolder.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Writes all entries in one edit. Each value is stored with the type it has (Boolean,
     * Integer, Long, Float); anything else is stored as its string, and a null value removes
     * the key.
     */
    public void putAll(Map<String, Object> values) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }
}
