/*
 * Combines six config sections into one JSON object and one string for test output. Only
 * OtherConfigure is created in the constructor; the other five stay null until their setters are
 * called. Getters return the held instances themselves, so changes made through them show up in
 * later toJson calls.
 */
package testconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试数据
 */

public class TestData {

    private AdvConfigure advConfigure;
    private AppWallConfigure appWallConfigure;
    private EnterAdConfigure enterAdConfigure;
    private ExitAdConfigure exitAdConfigure;
    private FeatureAdConfigure featureAdConfigure;
    private OtherConfigure otherConfigure;

    public TestData() {
        // There is no setter for this section, so it is never null and its JSON key is always
        // present.
        otherConfigure = new OtherConfigure();
    }

    public AdvConfigure getAdvConfigure() {
        return advConfigure;
    }

    public AppWallConfigure getAppWallConfigure() {
        return appWallConfigure;
    }

    public EnterAdConfigure getEnterAdConfigure() {
        return enterAdConfigure;
    }

    public ExitAdConfigure getExitAdConfigure() {
        return exitAdConfigure;
    }

    public FeatureAdConfigure getFeatureAdConfigure() {
        return featureAdConfigure;
    }

    public OtherConfigure getOtherConfigure() {
        return otherConfigure;
    }

    public void setAdvConfigure(AdvConfigure advConfigure) {
        this.advConfigure = advConfigure;
    }

    public void setAppWallConfigure(AppWallConfigure appWallConfigure) {
        this.appWallConfigure = appWallConfigure;
    }

    public void setEnterAdConfigure(EnterAdConfigure enterAdConfigure) {
        this.enterAdConfigure = enterAdConfigure;
    }

    public void setExitAdConfigure(ExitAdConfigure exitAdConfigure) {
        this.exitAdConfigure = exitAdConfigure;
    }

    public void setFeatureAdConfigure(FeatureAdConfigure featureAdConfigure) {
        this.featureAdConfigure = featureAdConfigure;
    }

    /**
     * Null sections are skipped, so their keys are absent. If only setExitAdConfigure was called,
     * the result has just mTestExitAdConfigure and mTestOtherConfigure.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (advConfigure != null) {
            // Each child toJson can throw JSONException, which stops the whole call with no
            // partial result.
            jsonObject.put("mTestAdvConfigure", advConfigure.toJson());
        }
        if (appWallConfigure != null) {
            jsonObject.put("mTestAppWallConfigure", appWallConfigure.toJson());
        }
        if (enterAdConfigure != null) {
            jsonObject.put("mTestEnterAdConfigure", enterAdConfigure.toJson());
        }
        if (exitAdConfigure != null) {
            jsonObject.put("mTestExitAdConfigure", exitAdConfigure.toJson());
        }
        if (featureAdConfigure != null) {
            jsonObject.put("mTestFeatureAdConfigure", featureAdConfigure.toJson());
        }
        if (otherConfigure != null) {
            jsonObject.put("mTestOtherConfigure", otherConfigure.toJson());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Unlike toJson, unset sections appear here as "null" instead of being left out.
        return "TestData{" +
                "mTestAdvConfigure=" + advConfigure +
                ", mTestAppWallConfigure=" + appWallConfigure +
                ", mTestEnterAdConfigure=" + enterAdConfigure +
                ", mTestExitAdConfigure=" + exitAdConfigure +
                ", mTestFeatureAdConfigure=" + featureAdConfigure +
                ", mTestOtherConfigure=" + otherConfigure +
                '}';
    }
}
