package common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.appcompat.app.AlertDialog;

import ads.AdManager;
import app.ads.ExitShower;
import app.ads.LimitShower;
import app.ads.SplashShower;
import app.browser.AppPreferences;
import app.res.value.StringRes;
import util.AppContextHolder;

/**
 * Where the app keeps its files, and a few settings in the app's default preferences (the same
 * file as AppPreferences).
 */
public class AppSettings {

    /** Told after a setting is written through this class. */
    public interface Listener {
        void onSettingChanged(String key);
    }

    private static final String KEY_SELECTED_GROUP_ID = "prisario_selected_theme_group_id";
    private static final String KEY_CHANNEL = "prisario_channel";

    private static final AppSettings INSTANCE = new AppSettings();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private AppSettings() {
    }

    /**
     * Makes sure AppContextHolder holds the application, whose context the instance side reads;
     * App.onCreate calls it before adding its listener.
     */
    public static void init(Context context) {
        AppContextHolder.getInstance().setApplication((Application) context.getApplicationContext());
    }

    /** Stores the store channel this build is published through. */
    public static void setChannel(Context context, String channel) {
        AppPreferences.getInstance().putString2(KEY_CHANNEL, channel);
    }

    /**
     * The app-level start work of the splash. This build has no ad service to start, so it only
     * makes sure init has run (a repeated call changes nothing).
     */
    public static void initApp(Context context) {
        init(context);
    }

    /**
     * The start gate after the splash: while the activity is still open, the splash's enter ad
     * step (which counts the launch) runs, then next. No policy or consent screen is shown, since
     * the policy was accepted on the splash.
     */
    public static void checkPolicy(Activity activity, Runnable next) {
        if (!activity.isFinishing()) {
            new SplashShower(activity).setCallback(next).showAd(AdManager.getInstance(), "enter_interstitial_ad");
        }
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    // The gates of the ad service: each runs its job through the app's showers (app.ads). The ad
    // service is a stand-in (see stubs/) that never has an ad, so a gate goes on with its job at
    // once, or after the gift screen its frequency rule puts up closes. The flags below only
    // record what the screens tell the service.
    private static final String PLACEMENT = "main";
    private static boolean adShown;
    private static boolean skipNextAd;
    private static boolean screenFlag;
    private static boolean offlineMode;
    private static boolean fullScreen;

    /** Starts the ad service on the main screen's first intent; there is none to start. */
    public static void initialize(Context context) {
        init(context);
    }

    /** Loads the ads of the main screen ahead of time; there are none to load. */
    public static void preload(Context context) {
    }

    /** Reads the ad service's own extras of the main screen's intent; none are sent here. */
    public static void handleIntent(Intent intent) {
    }

    /** The welcome step after the startup skin picker: an ad the service would show. */
    public static void showWelcome(Activity activity) {
    }

    /** The home page's tips card of the ad service, shown and hidden with the home page. */
    public static void showTips(Activity activity) {
    }

    public static void hideTips(boolean hide) {
    }

    /**
     * Runs job behind an interstitial ad gate: with showAd (unless the next one is to be skipped)
     * the interval shower may show an ad or a gift first; then the job runs.
     */
    public static void runChecked(Activity activity, boolean showAd, Runnable job) {
        boolean show = showAd && !skipNextAd;
        skipNextAd = false;
        if (activity.isFinishing()) {
            return;
        }
        if (show) {
            new LimitShower(activity, PLACEMENT).setOnFinish(job).showAd(AdManager.getInstance(), PLACEMENT);
        } else {
            job.run();
        }
    }

    public static void runIfAllowed(Activity activity, boolean showAd, Runnable job) {
        runChecked(activity, showAd, job);
    }

    public static void runGated(Activity activity, boolean showAd, Runnable job) {
        runChecked(activity, showAd, job);
    }

    public static void runWithInterstitial(Activity activity, boolean showAd, Runnable job) {
        runChecked(activity, showAd, job);
    }

    /** The back key of a secondary screen: behind the ad gate, then job. */
    public static void confirmExit(Activity activity, boolean showAd, Runnable job) {
        runChecked(activity, showAd, job);
    }

    /**
     * The exit item: after the exit step (the rate prompt when due, else the exit ad), runs onExit
     * and closes the app's screens.
     */
    public static void runAfterCheck(Activity activity, Runnable onExit) {
        new ExitShower(activity).setCallback(new Runnable() {
            @Override
            public void run() {
                onExit.run();
                activity.finishAffinity();
            }
        }).showAd(AdManager.getInstance(), "exit_interstitial_ad");
    }

    /** Asks before exit; on OK runs onExit and closes the app's screens. */
    public static void showExitDialog(Activity activity, Runnable onExit) {
        new AlertDialog.Builder(activity)
                .setMessage(StringRes.exit_confirm)
                .setNegativeButton(StringRes.cancel, null)
                .setPositiveButton(StringRes.confirm, (dialog, which) -> runAfterCheck(activity, onExit))
                .show();
    }

    public static void confirm(Activity activity, Runnable onExit) {
        showExitDialog(activity, onExit);
    }

    /** The settings' help row: how to use the browser, in a dialog. */
    public static void openHelp(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(StringRes.help_title)
                .setMessage(StringRes.help_message)
                .setPositiveButton(StringRes.confirm, null)
                .show();
    }

    public static void setAdShown(boolean shown) {
        adShown = shown;
    }

    public static void setSkipNextAd(boolean skip) {
        skipNextAd = skip;
    }

    /** Set by the secondary screens as they open. */
    public static void setFlag(boolean flag) {
        screenFlag = flag;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public static void setFullScreen(boolean full) {
        fullScreen = full;
    }

    /**
     * From Android 10 the app has no write access to shared storage (the manifest limits
     * WRITE_EXTERNAL_STORAGE to API 28), so its files go to its own folders and Downloads.
     */
    public boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Backups go under the shared Downloads folder rather than the storage root. */
    public boolean useDownloadsFolder() {
        return isScopedStorage();
    }

    /** Custom skins go to the app's own folder rather than shared storage. */
    public boolean useAppStorage() {
        return isScopedStorage();
    }

    /**
     * Whether the path can be used as a plain file: it lies in the app's own data folder or on
     * the primary external storage. Other places (such as a removable card) are reached through
     * the storage access framework.
     */
    public boolean isPublicPath(String path) {
        Context context = AppContextHolder.getInstance().getContext();
        return isUnder(path, Environment.getExternalStorageDirectory())
                || isUnder(path, new File(context.getApplicationInfo().dataDir));
    }

    public boolean isScopedPath(String path) {
        return isPublicPath(path);
    }

    public String getString(String key, String defValue) {
        return AppPreferences.getInstance().getString(key, defValue);
    }

    public void putString(String key, String value) {
        AppPreferences.getInstance().putString2(key, value);
        notifyChanged(key);
    }

    /** The theme group shown last in the online theme screen; -1 until one is saved. */
    public int getSelectedGroupId() {
        return AppPreferences.getInstance().getInt(KEY_SELECTED_GROUP_ID, -1);
    }

    public void setSelectedGroupId(int groupId) {
        AppPreferences.getInstance().putInt3(KEY_SELECTED_GROUP_ID, groupId);
        notifyChanged(KEY_SELECTED_GROUP_ID);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyChanged(String key) {
        for (Listener listener : listeners) {
            listener.onSettingChanged(key);
        }
    }

    private static boolean isUnder(String path, File dir) {
        String root = dir.getAbsolutePath();
        return path.equals(root) || path.startsWith(root + File.separator);
    }
}
