/*
 * Records the splash ad's name, the shower's isEnabled flag and whether AdPolicy reports the enter
 * ad as already run, for JSON and text output. Before load the name is null and both flags are
 * false.
 */
package testconfig;

import adconfig.AdPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.SplashShower;

/**
 * 进入广告配置
 */

public class EnterAdConfigure {

    private String name;
    private boolean finishActivityWhenAdOpened;
    private boolean enterAdExecuted;

    /**
     * 加载Splash屏配置
     *
     * @param name          Splash屏的名称
     * @param splashShower Splash屏的展示者
     */
    public void load(String name, SplashShower splashShower) {
        this.name = name;
        // This field holds the shower's isEnabled value.
        this.finishActivityWhenAdOpened = splashShower.isEnabled();
        this.enterAdExecuted = AdPolicy.isEnterAdExecuted();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // If load was never called, name is null and put leaves out the mName key.
        jsonObject.put("mName", name);
        jsonObject.put("mFinishActivityWhenAdOpened", finishActivityWhenAdOpened);
        jsonObject.put("mEnterAdExecuted", enterAdExecuted);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestEnterAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + finishActivityWhenAdOpened +
                ", mEnterAdExecuted=" + enterAdExecuted +
                '}';
    }
}
