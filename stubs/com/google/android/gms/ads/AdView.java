// Stand-in for the Google Mobile Ads SDK, which is not available here: it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view; every load fails and reports it to the ad listener, so it stays empty. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts a no-ad-service failure to the ad listener on the main thread. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            LoadAdError.postNoAdService(adListener::onAdFailedToLoad);
        }
    }

    public void pause() {
    }

    public void destroy() {
    }
}
