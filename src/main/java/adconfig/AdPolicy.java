package adconfig;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import ads.AdManager;
import app.ads2.AdPrefs;
import app.ads2.RateHelper;
import app.resources.AdConfigSource;
import app.resources.AdFrequencyManager;
import util.AppContextHolder;
import util.PackageUtils;

/**
 * App-wide ad rules: the request every ad load is made with, when the splash, exit and rate
 * prompts may show, and the launch count the rate prompt waits for.
 */
public final class AdPolicy {

    /** The rate prompt is offered on exit once the app has been started this many times. */
    public static final int RATE_PROMPT_LAUNCHES = 3;

    private static boolean splashAdShowing;
    private static boolean enterAdExecuted;
    private static final RateHelper rateHelper = new RateHelper();

    private AdPolicy() {
    }

    /** A fresh request for one ad load. */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdConfigSource getConfig() {
        return AdConfigSource.getInstance();
    }

    /** Whether the server's priority rules (per-place interstitial flags) apply. */
    public static boolean isPriorityEnabled() {
        return AdFrequencyManager.getInstance().isEnabled();
    }

    /** No app-open ad once ads are off (a purchase was seen). */
    public static boolean isAppOpenBlocked() {
        return !AdManager.isAdsEnabled();
    }

    /** No exit ad or exit prompt once ads are off. */
    public static boolean isExitAdBlocked() {
        return !AdManager.isAdsEnabled();
    }

    public static boolean isExitAdEnabled() {
        return AdManager.isAdsEnabled();
    }

    /** The exit ad waits while the splash ad is still on screen. */
    public static boolean isExitAdPaused() {
        return splashAdShowing;
    }

    /** The exit recommend (rate) prompt is due once the stored launch count reaches the limit. */
    public static boolean isExitRecommendEnabled() {
        return AdPrefs.getAppOpenCount() >= RATE_PROMPT_LAUNCHES;
    }

    public static boolean isEnterAdExecuted() {
        return enterAdExecuted;
    }

    public static void setSplashAdShowing(boolean showing) {
        splashAdShowing = showing;
    }

    /**
     * Called once per app start from the splash: counts the launch, and once the rate prompt is
     * due, asks the review service for its flow ahead of the exit.
     */
    public static void recordEnter(Activity activity) {
        enterAdExecuted = true;
        int launches = AdPrefs.getAppOpenCount() + 1;
        AdPrefs.setAppOpenCount(launches);
        if (launches >= RATE_PROMPT_LAUNCHES && AdPrefs.isRateAdEnabled()) {
            rateHelper.preloadReviewInfo(activity);
        }
    }

    /** The helper that runs the rate prompt, preloaded by recordEnter. */
    public static RateHelper getRateHelper() {
        return rateHelper;
    }

    /** Each interstitial check ends the splash state: the splash ad is no longer on screen. */
    public static void onInterstitialCheck() {
        splashAdShowing = false;
    }

    /** The app is leaving: the next start runs its enter ad again. */
    public static void onExit() {
        enterAdExecuted = false;
        splashAdShowing = false;
    }

    /**
     * The app's own rate prompt when the review flow is not available: opens the app's store page
     * and turns the prompt off, so it is asked once.
     */
    public static void showRateDialog() {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        if (context != null) {
            AdPrefs.setRateAdEnabled(false);
            PackageUtils.openUrl(context, "market://details?id=" + context.getPackageName());
        }
    }
}
