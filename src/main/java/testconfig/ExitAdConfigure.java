/*
 * Holds the exit ad settings: a name and two flags taken from ExitShower, plus four display
 * settings. load never changes those four, so they always keep their constructor defaults.
 */
package testconfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.ExitShower;

/**
 * 退出广告配置
 */

public class ExitAdConfigure {

    private String name;
    private boolean showRateDialog;
    private boolean showExitDialog;

    private int leavingDialogDuration; // 显示结束对话框的时间(毫秒)
    private boolean blackTheme;
    private boolean showLeavingText;
    private boolean showRateGift;

    /**
     * The two dialog flags are true until load overwrites them; the leaving dialog duration is
     * 2000 milliseconds.
     */
    public ExitAdConfigure() {
        showRateDialog = true;
        showExitDialog = true;
        leavingDialogDuration = 2000;
        blackTheme = false;
        showLeavingText = true;
        showRateGift = true;
    }

    /**
     * 加载退出广告配置
     *
     * @param name        退出广告的名称
     * @param exitShower 退出广告展示者
     */
    public void load(String name, ExitShower exitShower) {
        this.name = name;
        // showRateDialog takes isShowExitAd and showExitDialog takes isFinishOnExit, so the JSON
        // keys show those shower values under these names.
        this.showRateDialog = exitShower.isShowExitAd();
        this.showExitDialog = exitShower.isFinishOnExit();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // All seven fields are written, but mName is left out while name is null, because put with
        // a null value removes the key.
        jsonObject.put("mName", name);
        jsonObject.put("mShowRateDialog", showRateDialog);
        jsonObject.put("mShowExitDialog", showExitDialog);
        jsonObject.put("mLeavingDialogDuration", leavingDialogDuration);
        jsonObject.put("mBlackTheme", blackTheme);
        jsonObject.put("mShowLeavingText", showLeavingText);
        jsonObject.put("mShowRateGift", showRateGift);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestExitAdConfigure{" +
                "mName='" + name + '\'' +
                ", mShowRateDialog=" + showRateDialog +
                ", mShowExitDialog=" + showExitDialog +
                ", mLeavingDialogDuration=" + leavingDialogDuration +
                ", mBlackTheme=" + blackTheme +
                ", mShowLeavingText=" + showLeavingText +
                ", mShowRateGift=" + showRateGift +
                '}';
    }
}
