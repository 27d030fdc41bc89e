/*
 * Records the app wall state from WallOptions, the global debug log switch and a stored gift
 * dialog interval count, and outputs it as JSON. toString shows only the log and wall flags.
 */
package testconfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads2.AdPrefs;
import appwall.WallOptions;
import debug.DebugLog;

/**
 * 应用墙配置
 */

public class AppWallConfigure {

    private boolean mLogEnabled;
    /**
     * These defaults apply until load. load never sets mGiftInListEnable or mInterstitialEnable
     * (WallOptions has no such switch), so the JSON always carries their default of false.
     */
    private boolean mAppWallEnable = true;
    private boolean mInterstitialEnable = false;
    private boolean mGiftInListEnable = false;
    /**
     * Holds 2 until load replaces it with the stored count.
     */
    private int mDialogFirstIntervalCount = 2; // 2次

    public AppWallConfigure() {
    }

    public void load(WallOptions wallOptions) {
        // Each load reads the current global state again; nothing is cached between calls.
        mLogEnabled = DebugLog.isEnabled();
        mAppWallEnable = wallOptions.isEnabled();
        mDialogFirstIntervalCount = AdPrefs.getGiftDialogIntervalCount();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The JSON keys use "is" names that differ from the field names, so anyone reading the
        // output must match on these strings.
        jsonObject.put("isLogEnabled", mLogEnabled);
        jsonObject.put("isAppWallEnable", mAppWallEnable);
        jsonObject.put("isInterstitialEnable", mInterstitialEnable);
        jsonObject.put("isGiftInListEnable", mGiftInListEnable);
        jsonObject.put("dialogFirstIntervalCount", mDialogFirstIntervalCount);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestAppWallConfigure{" +
                "isLogEnabled=" + mLogEnabled +
                ", isAppWallEnable=" + mAppWallEnable +
                '}';
    }
}
