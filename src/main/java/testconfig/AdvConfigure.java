/*
 * Takes a snapshot of the ad settings in an AdConfigSource: the mute flag, the limit level and
 * four lists, copied into lists this object owns. toJson and toString render the snapshot. load
 * may be called again, and each call replaces the earlier contents. Before the first load the
 * lists are empty and the limit level is null.
 */
package testconfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.AdConfigSource;

/**
 * 测试版广告配置
 */

public class AdvConfigure {

    private String mAdLimitLevel;
    private boolean mMuted;
    /**
     * Raw-typed and final, so the same list instances are kept for the life of the object and only
     * their contents change.
     */
    private final List mEnableList;
    private final List mPreloadList;
    private final List mAppOpenList;
    private final List mBetaAdList;

    public AdvConfigure() {
        mEnableList = new ArrayList();
        mPreloadList = new ArrayList();
        mAppOpenList = new ArrayList();
        mBetaAdList = new ArrayList();
    }

    private void clearList() {
        mEnableList.clear();
        mPreloadList.clear();
        mAppOpenList.clear();
        mBetaAdList.clear();
    }

    /**
     * 加载广告配置
     *
     * @param adConfigSource 广告配置源
     */
    public void load(AdConfigSource adConfigSource) {
        mMuted = adConfigSource.isMuted();
        mAdLimitLevel = adConfigSource.getAdLimitLevel();

        // Clearing first makes a reload replace the lists instead of appending to them; duplicates
        // inside one source list are kept.
        clearList();
        mEnableList.addAll(adConfigSource.getEnableList());
        mPreloadList.addAll(adConfigSource.getPreloadList());
        mAppOpenList.addAll(adConfigSource.getAppOpenList());
        mBetaAdList.addAll(adConfigSource.getBetaAdList());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put drops the key when the value is null, so the key is absent before load or
        // when the source gives no level.
        jsonObject.put("mAdLimitLevel", mAdLimitLevel);
        jsonObject.put("mMuted", mMuted);
        jsonObject.put("mEnableList", JsonUtils.toJsonArray(mEnableList));
        jsonObject.put("mPreloadList", JsonUtils.toJsonArray(mPreloadList));
        jsonObject.put("mAppOpenList", JsonUtils.toJsonArray(mAppOpenList));
        jsonObject.put("mBetaAdList", JsonUtils.toJsonArray(mBetaAdList));
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestAdvConfigure{" +
                ", mAdLimitLevel='" + mAdLimitLevel + '\'' +
                ", mMuted=" + mMuted +
                ", mEnableList=" + mEnableList +
                ", mPreloadList=" + mPreloadList +
                ", mAppOpenList=" + mAppOpenList +
                ", mBetaAdList=" + mBetaAdList +
                '}';
    }
}
