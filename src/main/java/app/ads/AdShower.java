/*
 * Checks whether an ad may be shown for a slot, fetches it from the ad manager with the key and
 * the subclass's placeKey, and hands the result to the subclass. Subclasses supply both the
 * permission check and the handling.
 */
package app.ads;

import android.util.Log;

import app.ads.agent.AdObject;
import app.ads.agent.InterstitialAd;

import ads.AdManager;

import app.util.L;

/**
 * 广告展示器，根据广告位展示广告。
 */
public abstract class AdShower {
    protected String placeKey;

    /**
     * 展示广告（若满足条件）。
     *
     * @param adManager 广告管理
     * @param key       广告位
     */
    public void showAd(AdManager adManager, String key) {
        boolean requestAllowed = isRequestAllowed(key);
        if (L.isDebug) {
            Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + requestAllowed);
        }

        InterstitialAd interstitialAd = null;
        if (requestAllowed) {
            AdObject adObject = adManager.getAd(key, placeKey);
            if (adObject != null) {
                // Only type 2 objects are cast and passed on. Any other type leaves the ad null,
                // so handleAd sees the same input as when no ad was found.
                if (adObject.getType() == 2) {
                    interstitialAd = (InterstitialAd) adObject;
                } else if (L.isDebug) {
                    Log.e("AdvManager", key + "不是插页/开屏广告类型!");
                }
            }
        }
        // Reached on every path, including a refused request, where it gets null and false.
        handleAd(interstitialAd, requestAllowed);
    }

    /**
     * 是否广告条件允许
     *
     * @param key 广告位
     */
    public abstract boolean isRequestAllowed(String key);

    /**
     * 处理广告
     *
     * @param interstitialAd 广告
     */
    public abstract void handleAd(AdObject interstitialAd, boolean show);

}
