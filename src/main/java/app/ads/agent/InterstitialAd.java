/*
 * Wraps the platform interstitial in the AdObject agent model. loadAd fetches one ad and reports
 * the result through the shared listener. showAd routes the full-screen callbacks back into that
 * same listener, so AdObject's visible flag and its AdAgentListeners follow each ad through load,
 * open and close. The held ad is single-use, so load() has to be called again before a second
 * show.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adconfig.AdPolicy;

/**
 * Ad agent of an interstitial (type 2), the ad the splash, exit and gated showers ask for.
 */
public class InterstitialAd extends FullScreenAdAgent {

    /**
     * Set only by a successful load and cleared by showAd and destroyAd; null means there is
     * nothing to show.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    /**
     * AdManager passes the same key as both ad unit id and placement id.
     */
    public InterstitialAd(Context context, String adUnitId, String placementId) {
        super(context, adUnitId, placementId);
    }

    @Override
    public int getAdType() {
        // Fixed type code of interstitial agents, also returned through getType().
        return 2;
    }

    @Override
    protected void loadAd(String adPath) {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(getContext(), adPath, AdPolicy.createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        // Stored before notifying, so a listener reacting to onAdLoaded finds the
                        // ad ready to show; listener.onAdLoaded also marks the agent visible.
                        interstitialAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        listener.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    /** A failure to show ends in onAdClosed too, so a waiting shower always goes on. */
    @Override
    protected boolean showAd(Activity activity) {
        if (interstitialAd == null || activity == null) {
            return false;
        }
        // The callback is set before show() so that no full-screen event is missed.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                listener.onAdOpened();
            }
        });
        interstitialAd.show(activity);
        // An interstitial is shown once; the next one has to be loaded again.
        interstitialAd = null;
        return true;
    }

    @Override
    protected void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }
}
