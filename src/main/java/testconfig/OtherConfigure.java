/*
 * Collects settings that callers set one at a time: debug and ad-hiding flags, an ad SDK version
 * string and a list of group names. toJson and toString render them. The two statistics SDK flags
 * have no setter here, so they stay false.
 */
package testconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它配置
 */

public class OtherConfigure {

    private boolean debug;
    private boolean hideEnterAd;
    private boolean hideAllAds;
    private boolean statisticsSdkPreInited;
    private boolean statisticsSdkInited;
    private String admobVersion;
    /**
     * Raw-typed and owned by this object; it only grows, because nothing clears it.
     */
    private List admobGroupNames;

    public OtherConfigure() {
        admobGroupNames = new ArrayList<>();
    }

    /**
     * Only the map's keys are added, and repeated calls append. Calling twice with a map keyed "a"
     * leaves ["a", "a"]. A null map throws NullPointerException.
     */
    public void addGroupNames(Map groups) {
        admobGroupNames.addAll(groups.keySet());
    }

    public void setAdmobVersion(String admobVersion) {
        this.admobVersion = admobVersion;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setHideAllAds(boolean hideAllAds) {
        this.hideAllAds = hideAllAds;
    }

    public void setHideEnterAd(boolean hideEnterAd) {
        this.hideEnterAd = hideEnterAd;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mDebug", debug);
        jsonObject.put("mHideEnterAd", hideEnterAd);
        jsonObject.put("mHideAllAds", hideAllAds);
        jsonObject.put("mStatisticsSdkPreInited", statisticsSdkPreInited);
        jsonObject.put("mStatisticsSdkInited", statisticsSdkInited);
        // With no version set, admobVersion is null and put leaves out this key.
        jsonObject.put("mAdmobVersion", admobVersion);
        jsonObject.put("mAdmobGroupNames", JsonUtils.toJsonArray(admobGroupNames));
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestOtherConfigure{" +
                "mDebug=" + debug +
                ", mHideEnterAd=" + hideEnterAd +
                ", mHideAllAds=" + hideAllAds +
                ", mStatisticsSdkPreInited=" + statisticsSdkPreInited +
                ", mStatisticsSdkInited=" + statisticsSdkInited +
                ", mAdmobVersion='" + admobVersion + '\'' +
                ", mAdmobGroupNames=" + admobGroupNames +
                '}';
    }
}
