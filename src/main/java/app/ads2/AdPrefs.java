/*
 * Stores advertising and rating settings in one lazily created PreferenceStore that every static
 * method reaches through getPrefs. applyConfig writes a server GiftVersion as per-id keys, and the
 * readers rebuild the same key strings: "interval_" + id + "main" or "extra", "interstitial_" + id
 * + "flags" and "banner_" + id. Until a config has been applied, the readers return the defaults
 * their callers pass in. getMaxClickCount keeps a cached copy of its value, and applyConfig clears
 * that copy.
 */
package app.ads2;

import preference.PreferenceStore;

import gift.GiftVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import advert.ClassifyInterval;

import util.FlagUtils;
import util.IdMatcher;

public abstract class AdPrefs {


    public static void setFirstStart(boolean firstStart) {
        getPrefs().putBoolean("preference_key_adv_first_start", firstStart);
    }

    /**
     * Created on first use by getPrefs, and read nowhere else.
     */
    private static PreferenceStore prefs;

    public static boolean isRateAdEnabled() {
        return getPrefs().getBoolean("preference_key_adv_rate", true);
    }

    public static void setRateAdEnabled(boolean rate) {
        getPrefs().putBoolean("preference_key_adv_rate", rate);
    }

    public static int getAppOpenCount() {
        return getPrefs().getInt("app_open_count", 0);
    }

    public static void setAppOpenCount(int count) {
        getPrefs().putInt("app_open_count", count);
    }

    public static int getGiftDialogIntervalCount() {
        return getPrefs().getInt("gift_dialog_interval_count", 0);
    }


    /**
     * Builds every key in a map first and writes them all with one putAll. For an interval with id
     * "news", the keys are interval_newsmain, interval_newsextra, interstitial_newsflags and
     * banner_news.
     */
    public static void applyConfig(GiftVersion config) {
        List<ClassifyInterval> intervals = config.getClassifyIntervals();
        Map<String, Object> map = new HashMap<>();
        for (ClassifyInterval interval : intervals) {
            map.put("interval_" + interval.getId() + "main", interval.getMainInterval());
            map.put("interval_" + interval.getId() + "extra", interval.getExtraInterval());
            map.put("interstitial_" + interval.getId() + "flags", interval.getFlags());
            map.put("banner_" + interval.getId(), interval.getBannerIds());
        }
        // A negative current classify leaves the stored gift_dialog_interval_count as it was.
        if(config.getCurrentClassify() >= 0)
            map.put("gift_dialog_interval_count", config.getCurrentClassify());
        map.put("max_click_count", config.getClassifyCount());
        getPrefs().putAll(map);
        // Resets the cache so the next getMaxClickCount reads the newly written value.
        cachedMaxClickCount = -1;
    }

    public static boolean isInterstitialEnabled(String product, boolean defaultValue) {
        PreferenceStore pref = getPrefs();
        // -1 marks a missing key. Only a stored value of 0 or more is tested for flag 1; otherwise
        // the caller's default is returned.
        int flags = pref.getInt("interstitial_" + product + "flags", -1);
        if (flags >= 0)
            return FlagUtils.hasFlag(flags, 1);
        return defaultValue;
    }

    public static boolean isBannerEnabled(String product, int bannerId, boolean defValue) {
        String key = "banner_" + product;
        PreferenceStore pref = getPrefs();
        // A key that is present but holds null, or that lists no matching id, yields false rather
        // than defValue.
        if (!pref.contains(key))
            return defValue;
        String data = pref.getString(key, null);
        if (data != null) {
            // Splits on runs of non-digits, so "3, 7" gives "3" and "7", and bannerId 7 matches.
            // Pieces that fail to parse become -1.
            String[] bannerIds = data.split("\\D+");
            for (String item : bannerIds) {
                if (bannerId == IdMatcher.toIntOrDefault(item, -1))
                    return true;
            }
        }
        return false;
    }

    /**
     * type must be the suffix applyConfig used, "main" or "extra", or the caller's default comes
     * back.
     */
    public static int getIntervalCount(String product, String type, int defaultIntervalCount) {
        return getPrefs().getInt("interval_" + product + type, defaultIntervalCount);
    }

    /**
     * -1 means not loaded yet. When the key is absent, the value read is 3.
     */
    private static int cachedMaxClickCount = -1;

    public static int getMaxClickCount() {
        if(cachedMaxClickCount == -1)
            cachedMaxClickCount = getPrefs().getInt("max_click_count", 3);
        return cachedMaxClickCount;
    }



    /**
     * Double-checked locking, so that concurrent first calls create one store and register the
     * reset keys once.
     */
    private static PreferenceStore getPrefs() {
        if (prefs == null) {
            synchronized (AdPrefs.class) {
                if (prefs == null) {
                    prefs = new PreferenceStore("preference_advertisement");
                    prefs.setResetKeys("preference_key_adv_rate_again", "preference_key_rate_dialog_count",
                            "rate_reset_count"
                    );
                }
            }
        }
        return prefs;
    }

    /** True once applyConfig has stored a server config (it always writes max_click_count). */
    public static boolean isConfigApplied() {
        return getPrefs().contains("max_click_count");
    }

    public static boolean isFirstStart() {
        return getPrefs().getBoolean("preference_key_adv_first_start", true);
    }



}
