/*
 * Adds a frequency cap to DefaultShower: a request is allowed only after enough handleAd calls
 * have passed since the last ad. The counter and the first-time flags are static, so all instances
 * share them. handleAd increments the counter on each call, and onAdLoaded or onAdOpened resets it
 * to zero. Before the first ad the cap is initialLimit; after it, the cap is read from AdPrefs for
 * the placement, with a separate rule when the frequency manager is enabled.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import app.ads.agent.AdObject;

import app.resources.AdFrequencyManager;

import adconfig.AdPolicy;

import app.ads2.AdPrefs;

import app.util.L;
import app.util.ToastUtil;

/**
 * 支持间隔次数展示广告控制，带首弹/频率限制逻辑。
 */
public class LimitShower extends DefaultShower {
    /**
     * Shared by all instances. Cleared by the first load or open, and set back to true only by
     * resetCounters.
     */
    private static boolean firstTime = true;
    private static boolean hasShownAd;
    private static int intervalCount;
    public static boolean debugEnabled;
    private final String category;
    private final String placement;
    private boolean enabled = true;
    private int initialLimit = 1;
    private int interval;
    private int cachedLimit = -1;

    /**
     * 请求带计数限制的广告展示器。
     *
     * @param activity  宿主
     * @param placement 广告位
     */
    public LimitShower(Activity activity, String placement) {
        super(activity);
        this.placement = placement;
        category = "main";
        interval = 20;
    }

    public static int getIntervalCount() {
        return intervalCount;
    }

    public static void setIntervalCount(int count) {
        intervalCount = count;
    }

    /**
     * 重置计数器。
     */
    public static void resetCounters() {
        firstTime = true;
        hasShownAd = false;
        intervalCount = 0;
    }

    private int computeLimit() {
        return "main".equals(category)
                ? AdPrefs.getIntervalCount(placement, category, interval)
                : AdPrefs.getIntervalCount(placement, category, interval);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        setIntervalCount(0);
        if (firstTime) {
            firstTime = false;
        }
        if (!hasShownAd) {
            hasShownAd = true;
        }
    }

    @Override
    public boolean isRequestAllowed(String key) {
        if (L.isDebug) {
            Log.v("LimitShower", "sIntervalCount:" + intervalCount + " max:" + computeLimit());
        }
        boolean baseAllowed = enabled && super.isRequestAllowed(key);
        if (baseAllowed && AdPolicy.isPriorityEnabled()) {
            boolean priority = AdPolicy.getConfig().getPriority(2, true);
            if (!AdPrefs.isInterstitialEnabled(placement, priority)) {
                baseAllowed = false;
            }
        }
        boolean reachedLimit = false;
        if (baseAllowed) {
            int limit;
            if (AdFrequencyManager.getInstance().isEnabled()) {
                // With the frequency manager on, cachedLimit is used only before any ad has been
                // shown and only if it is non-negative. Its default of -1 sends the code to
                // computeLimit.
                limit = (!hasShownAd && cachedLimit >= 0) ? cachedLimit : computeLimit();
            } else if (firstTime) {
                limit = initialLimit;
            } else {
                limit = computeLimit();
            }
            // Example with the frequency manager off and initialLimit 1: the first call sees 0 >=
            // 1, which is false, and handleAd then raises the count to 1. The next call sees 1 >=
            // 1 and is allowed. Once the ad opens, the count is 0 again and later calls compare
            // against computeLimit.
            reachedLimit = intervalCount >= limit;
        }
        return baseAllowed && reachedLimit;
    }

    @Override
    public void handleAd(AdObject interstitialAd, boolean show) {
        AdPolicy.onInterstitialCheck();
        // When disabled, isRequestAllowed returned false, so show is recomputed from the counter
        // alone. Coming from showAd the ad is null, so this only decides whether DefaultShower
        // tries the gift screen.
        if (!show && !enabled) {
            if (firstTime && !AdFrequencyManager.getInstance().isEnabled()) {
                show = intervalCount >= 1;
            } else {
                show = intervalCount >= computeLimit();
            }
        }
        if (debugEnabled) {
            ToastUtil.showText(activity, "间隔次数:" + intervalCount + (show ? " 应该展示广告" : " 不展示广告"));
        }
        // Counted before delegating, so every handled call advances the counter whether or not
        // anything is shown. If the ad opens, onAdOpened resets it to zero.
        setIntervalCount(intervalCount + 1);
        super.handleAd(interstitialAd, show);
    }

    public int getInterval() {
        return interval;
    }

    public int getInitialLimit() {
        return initialLimit;
    }

    public int getCachedLimit() {
        return cachedLimit;
    }

    public String getPlacement() {
        return placement;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        setIntervalCount(0);
        if (firstTime) {
            firstTime = false;
        }
        if (!hasShownAd) {
            hasShownAd = true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LimitShower setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public LimitShower setInitialLimit(int limit) {
        initialLimit = limit;
        return this;
    }

    public LimitShower setOnFinish(Runnable runnable) {
        super.setCloseCallback(runnable);
        return this;
    }

}
