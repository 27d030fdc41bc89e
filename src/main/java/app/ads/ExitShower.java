/*
 * Runs the exit flow. Because isRequestAllowed always returns false, showAd never fetches an ad
 * and handleAd receives null and false. handleAd runs finishTask at once when exit ads are blocked
 * or paused or there is no connection. Otherwise it tries a recommendation screen, falling back to
 * the exit ad shower. finishTask runs the caller's callback and then reports the exit to AdPolicy.
 */
package app.ads;

import android.app.Activity;

import app.ads.agent.AdObject;

import app.ads.exit.AdShowHelper;
import app.ads.exit.ExitAdShower;

import adconfig.AdPolicy;
import app.ads.policy.AdSlot;

import app.ads2.AdPrefs;

import app.util.ConnectivityUtil;

public class ExitShower extends AdShower {
    /**
     * setAdSlot copies into this instance rather than replacing it, so the helpers always receive
     * the same object.
     */
    private final AdSlot exitAdSlot = new AdSlot();
    private final Activity activity;
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.run();
            }
            AdPolicy.onExit();
        }
    };
    private Runnable callback;
    private boolean showExitAdFlag = true;
    private boolean exitAdEnabled = true;
    private boolean finishOnExitFlag = true;

    public ExitShower(Activity activity) {
        this.activity = activity;
        placeKey = "exit_interstitial_ad";
    }

    /**
     * Completion hook for the recommendation screen. The result flag is ignored, and finishTask
     * runs only when done is true.
     */
    private void runFinishIfDone(boolean result, boolean done) {
        if (done) {
            finishTask.run();
        }
    }

    private void showExitAd(boolean flag) {
        if (finishOnExitFlag && AdPolicy.isExitAdEnabled()) {
            ExitAdShower.show(activity, exitAdSlot, finishTask, flag);
        } else {
            finishTask.run();
        }
    }

    private void requestExitAd() {
        // The recommendation needs all three switches on; if any is off, the code goes straight to
        // the exit ad with flag false.
        if (showExitAdFlag && AdPolicy.isExitRecommendEnabled() && AdPrefs.isRateAdEnabled()) {
            AdShowHelper.showRecommend(
                    activity,
                    exitAdSlot,
                    exitAdEnabled,
                    true,
                    this::runFinishIfDone
            );
        } else {
            showExitAd(false);
        }
    }

    @Override
    public boolean isRequestAllowed(String key) {
        return false;
    }

    @Override
    public void handleAd(AdObject interstitialAd, boolean show) {
        if (AdPolicy.isExitAdBlocked() || AdPolicy.isExitAdPaused() || !ConnectivityUtil.isConnected(activity)) {
            finishTask.run();
            return;
        }
        requestExitAd();
    }

    public boolean isFinishOnExit() {
        return finishOnExitFlag;
    }

    public boolean isShowExitAd() {
        return showExitAdFlag;
    }

    public ExitShower setAdSlot(AdSlot adSlot) {
        exitAdSlot.copyFrom(adSlot);
        return this;
    }

    public ExitShower setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }
}
