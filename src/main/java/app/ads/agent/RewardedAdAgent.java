/*
 * Loads a rewarded ad with RewardedAd.load and keeps it until showAd presents it full screen in
 * the given activity. Load success and failure are forwarded to the listener, and showing maps the
 * full-screen events onto the listener's opened and closed callbacks. The reward progress is kept
 * in rewardState. setAd lets an ad loaded elsewhere be adopted. destroyAd detaches the callback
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import util.AppConfig;
import adconfig.AdPolicy;

/**
 * Ad agent of full screen ad.
 * 
 */
public class RewardedAdAgent extends FullScreenAdAgent {

    private RewardedAd rewardedAd;
    /**
     * Reward progress: 0 at start, 1 once the ad is shown full screen, 2 once the user earns the
     * reward.
     */
    private int rewardState = 0;

    protected RewardedAdAgent(Context context, String adUnitId, String placementId) {
		super(context, adUnitId, placementId);
	}

	@Override
	protected boolean showAd(Activity activity) {
        if (AppConfig.debugMode) {
            Log.e("RewardAdAgent", "showAd:11111");
        }

        // Returns false without showing anything when no ad has loaded or there is no activity to
        // show it in.
        if (rewardedAd == null || activity == null) {
            return false;
        }
        if (AppConfig.debugMode) {
            Log.e("RewardAdAgent", "showAd:2222");
        }
        // The callback is attached just before show so the listener hears these events. A failure
        // to show is also reported as onAdClosed, so the caller gets a close event whether or not
        // the ad appeared.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
        // The reward listener only records that the reward was earned; nothing is sent to the
        // agent's listener.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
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
		return 5;
	}

	@Override
	protected void loadAd(String adPath) {
        RewardedAd.load(getContext(), adPath, AdPolicy.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                // Keeping the ad here is what lets a later showAd succeed. Unlike setAd, this path
                // does not call onVisibilityChanged.
                rewardedAd = ad;

                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
	}

	@Override
	protected void destroyAd() {
        if (rewardedAd != null) {
            // The callback is detached first so the dropped ad no longer forwards full-screen
            // events to the listener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
	}

    @Override
    public void setAd(Object object) {
        // Objects of any other type are ignored. A RewardedAd replaces the stored one and the
        // agent is marked visible, as if it had loaded the ad itself.
        if (object instanceof RewardedAd) {
            rewardedAd = (RewardedAd) object;
            onVisibilityChanged(true);
        }
    }
}
