package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import adconfig.AdPolicy;

/**
 * Ad agent of a banner: loads an AdView of getAdSize() and puts it in the container once shown.
 */
public abstract class BannerAdAgent extends AdObject {

    protected ViewGroup adsContainer;
    private AdView adView;

    protected BannerAdAgent(Context context, String adUnitId, String placementId) {
        super(context, adUnitId, placementId);
    }

    protected abstract AdSize getAdSize();

    @Override
    protected void loadAd(String adPath) {
        destroyAd();
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(adPath);
        adView.setAdListener(listener);
        adView.loadAd(AdPolicy.createAdRequest());
    }

    /** Needs a loaded banner and a container; the banner replaces what the container held. */
    @Override
    protected boolean showAd(Activity activity) {
        if (adsContainer == null || adView == null || !isVisible()) {
            return false;
        }
        adsContainer.removeAllViews();
        adsContainer.addView(adView);
        return true;
    }

    @Override
    protected void destroyAd() {
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }

    public void setAdsContainer(ViewGroup container) {
        this.adsContainer = container;
    }
}
