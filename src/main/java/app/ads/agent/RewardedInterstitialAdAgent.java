/*
 * Loads a rewarded interstitial ad and shows it full screen in a given activity, reporting ad type
 * 7. loadAd stores the loaded ad, passes success or failure on to the listener, and logs the agent
 * in debug mode. showAd attaches a full-screen callback that turns the shown, dismissed and
 * failed-to-show events into the listener's opened and closed callbacks. It then shows the ad with
 * a reward listener. rewardState tracks how far the user got, and destroyAd detaches the callback
 * and drops the ad.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import util.AppConfig;
import adconfig.AdPolicy;

/**
 * Ad agent of full screen ad.
 * 
 */
public class RewardedInterstitialAdAgent extends FullScreenAdAgent {

    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * 0 before showing, 1 after the ad appears full screen, 2 after the user earns the reward.
     */
    private int rewardState = 0;

    protected RewardedInterstitialAdAgent(Context context, String adUnitId, String placementId) {
		super(context, adUnitId, placementId);
	}

	@Override
	protected boolean showAd(Activity activity) {
        if (AppConfig.debugMode) {
            Log.e("RewardAdAgent", "showAd:11111");
        }

        // Nothing is shown, and false is returned, until an ad has loaded and an activity is
        // given.
        if (rewardedInterstitialAd == null || activity == null) {
            return false;
        }
        if (AppConfig.debugMode) {
            Log.e("RewardAdAgent", "showAd:2222");
        }
        // Dismissal and failure to show both end in onAdClosed, so the listener gets exactly one
        // close path for either outcome. onAdOpened fires only when the ad actually appeared.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                rewardState = 1;
                listener.onAdOpened();
            }
        });
        // The earned-reward callback changes only rewardState and, in debug mode, logs.
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (AppConfig.debugMode) {
                    Log.e("RewardAdAgent", "onUserEarnedReward:");
                }
                rewardState = 2;

            }
        });
        return true;
	}

	@Override
	public int getAdType() {
		return 7;
	}

	@Override
	protected void loadAd(String adPath) {
        RewardedInterstitialAd.load(getContext(), adPath, AdPolicy.createAdRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(ad);
                // The stored ad is what showAd later checks; until this callback runs, showAd
                // returns false.
                rewardedInterstitialAd = ad;

                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The load error is passed through unchanged, so the listener decides how to react
                // to a failed load.
                listener.onAdFailedToLoad(loadAdError);
            }
        });
        if (AppConfig.debugMode) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + toString());
        }
	}

	@Override
	protected void destroyAd() {
        if (rewardedInterstitialAd != null) {
            // Clearing the callback before dropping the reference stops a closing ad from reaching
            // the listener after destruction.
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
	}

}
