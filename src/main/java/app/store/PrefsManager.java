package app.store;

import preference.PreferenceStore;
import util.AppContextHolder;

/**
 * The browser's settings in the app's default preferences, the same file as AppPreferences, so a
 * key written through one is read through the other. Callers pass most keys themselves; the
 * methods below own the keys of settings that have a name of their own.
 */
public class PrefsManager extends PreferenceStore {

    private static final String KEY_IGNORED_SSL_ERRORS = "prisario_ignore_ssl_errors";
    private static final String KEY_DEFAULT_BROWSER = "prisario_default_browser_package";
    private static final String KEY_BRIGHTNESS = "prisario_protect_eye_brightness";
    private static final String KEY_PROTECT_EYE = "prisario_protect_eye_on_off";
    private static final String KEY_SORT_ORDER = "prisario_sort_order";

    private static volatile PrefsManager instance;

    private PrefsManager() {
        super(null);
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    /**
     * The SSL errors the user chose to ignore, one bit per android.net.http.SslError code: bit
     * 1 << code, so 1 is SSL_NOTYETVALID up to 32 for SSL_INVALID. 0 (ignore none) until set.
     */
    public int getIgnoredSslErrors() {
        return getInt(KEY_IGNORED_SSL_ERRORS, 0);
    }

    public int getSslOptions() {
        return getIgnoredSslErrors();
    }

    public void setSslOptions(int bits) {
        putInt(KEY_IGNORED_SSL_ERRORS, bits);
    }

    public int getFlags() {
        return getIgnoredSslErrors();
    }

    /**
     * The package of the app that links and downloads are handed to. This app's own package
     * until another one is chosen.
     */
    public String getDefaultBrowserPackage() {
        String ownPackage = AppContextHolder.getInstance().getContext().getPackageName();
        return getString(KEY_DEFAULT_BROWSER, ownPackage);
    }

    public void setDefaultBrowserPackage(String packageName) {
        putString(KEY_DEFAULT_BROWSER, packageName);
    }

    public String getDefaultBrowser() {
        return getDefaultBrowserPackage();
    }

    public void setDefaultBrowser(String packageName) {
        setDefaultBrowserPackage(packageName);
    }

    /** The night dimming level of the brightness panel, 0 to 100; 0 (no dimming) until set. */
    public int getBrightness() {
        return getInt(KEY_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        putInt(KEY_BRIGHTNESS, brightness);
    }

    public boolean isProtectEyeOn() {
        return getBoolean(KEY_PROTECT_EYE, false);
    }

    public void setProtectEyeOn(boolean on) {
        putBoolean(KEY_PROTECT_EYE, on);
    }

    public void setSortOrder(int sortOrder) {
        putInt(KEY_SORT_ORDER, sortOrder);
    }
}
