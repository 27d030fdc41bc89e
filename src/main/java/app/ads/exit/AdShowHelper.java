package app.ads.exit;

import android.app.Activity;

import adconfig.AdPolicy;
import app.ads.policy.AdSlot;

/**
 * The recommend step of the exit: the rate prompt (through the in-app review flow) when it is
 * due, otherwise the exit ad.
 */
public final class AdShowHelper {

    /** shown: a prompt or ad was put up; done: the exit may complete. */
    public interface RecommendCallback {
        void onResult(boolean shown, boolean done);
    }

    private AdShowHelper() {
    }

    public static void showRecommend(Activity activity, AdSlot slot, boolean adEnabled, boolean rateEnabled,
                                     RecommendCallback callback) {
        if (rateEnabled) {
            AdPolicy.getRateHelper().launchRateFlow(activity, false);
            callback.onResult(true, true);
        } else if (adEnabled) {
            ExitAdShower.show(activity, slot, () -> callback.onResult(false, true), false);
        } else {
            callback.onResult(false, true);
        }
    }
}
