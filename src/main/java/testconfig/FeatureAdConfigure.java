/*
 * Captures a feature ad shower's settings. Every DefaultShower supplies the close and gift flags;
 * only a LimitShower adds the placement, category, enabled flag and three interval counts. For a
 * plain DefaultShower the interval fields are not touched. They stay null, false or 0 on a first
 * load, and keep the values of an earlier LimitShower load on a reload.
 */
package testconfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.DefaultShower;
import app.ads.LimitShower;

/**
 * 功能点广告配置
 */

public class FeatureAdConfigure {

    private String name;
    private boolean finishActivityWhenAdOpened;
    private boolean showGiftAdWhenFailed;
    private String intervalClassify;
    private String intervalType;
    private boolean showInterstitialAd;
    private int defaultIntervalCount;
    private int firstIntervalCount;
    /**
     * Set from LimitShower.getCachedLimit.
     */
    private int firstIntervalCountIfEnterAdShown;

    /**
     * 加载功能点广告配置
     *
     * @param name                名称
     * @param defaultShower 默认广告展示者
     */
    public void load(String name, DefaultShower defaultShower) {
        this.name = name;
        this.finishActivityWhenAdOpened = defaultShower.isFinishOnClose();
        this.showGiftAdWhenFailed = defaultShower.isShowGift();
        // The six interval fields are assigned only on this branch, so the same instance reloaded
        // with a plain DefaultShower still reports the last LimitShower's values.
        if (defaultShower instanceof LimitShower) {
            LimitShower limitShower = (LimitShower) defaultShower;
            this.intervalClassify = limitShower.getPlacement();
            this.intervalType = limitShower.getCategory();
            this.showInterstitialAd = limitShower.isEnabled();
            this.defaultIntervalCount = limitShower.getInterval();
            this.firstIntervalCount = limitShower.getInitialLimit();
            this.firstIntervalCountIfEnterAdShown = limitShower.getCachedLimit();
        }
    }

    /**
     * Nine keys are written; mName, mIntervalClassify and mIntervalType are left out when their
     * strings are null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mName", name);
        jsonObject.put("mFinishActivityWhenAdOpened", finishActivityWhenAdOpened);
        jsonObject.put("mShowGiftAdWhenFailed", showGiftAdWhenFailed);
        jsonObject.put("mIntervalClassify", intervalClassify);
        jsonObject.put("mIntervalType", intervalType);
        jsonObject.put("mShowInterstitialAd", showInterstitialAd);
        jsonObject.put("mDefaultIntervalCount", defaultIntervalCount);
        jsonObject.put("mFirstIntervalCount", firstIntervalCount);
        jsonObject.put("mFirstIntervalCountIfEnterAdShown", firstIntervalCountIfEnterAdShown);
        return jsonObject;
    }

    @Override
    public String toString() {
        // The text form lists seven fields; the two first-interval counts appear only in toJson.
        return "TestFeatureAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + finishActivityWhenAdOpened +
                ", mShowGiftAdWhenFailed=" + showGiftAdWhenFailed +
                ", mIntervalClassify='" + intervalClassify + '\'' +
                ", mIntervalType='" + intervalType + '\'' +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mDefaultIntervalCount=" + defaultIntervalCount +
                '}';
    }
}
