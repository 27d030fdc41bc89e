/*
 * Loads a native ad through the Google Mobile Ads AdLoader, with video starting muted, and shows
 * it by handing it to a NativeAdsContainer. The ad and the container can arrive in either order.
 * If the container is set first, the ad is placed as soon as it loads; otherwise showAd must be
 * called after setAdsContainer. Losing visibility destroys the ad and drops the container, so
 * showing again needs a new container and a new load.
 */
package app.ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.prisario.adv.NativeAdsContainer;

import util.AppConfig;
import adconfig.AdPolicy;

/**
 * Ad agent of native ad.
 * 
 */
public class NativeAdAgent extends AdObject {

	private final int adType;
	private NativeAdsContainer adsContainer;
	private NativeAd nativeAd;
	private AdLoader adLoader;

	public NativeAdAgent(Context context, String adUnitId, int adType, String placementId) {
		super(context, adUnitId, placementId);
		this.adType = adType;
	}

	@Override
	public int getAdType() {
		// A type of 0 is reported as 4; any other value is returned unchanged.
		return adType == 0 ? 4 : adType;
	}

	void onNativeAdLoaded(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
		onVisibilityChanged(true);
		if (adsContainer != null) {
			// showAd here never reads its activity argument, so null is enough.
			showAd(null);
		}
	}

	@Override
	protected void loadAd(String adPath) {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), adPath);
        builder.forNativeAd(new NativeAdLoadedListener(this));
        NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
        builder.withNativeAdOptions(options);
        builder.withAdListener(listener);
        adLoader = builder.build();
        // The request comes from AdPolicy; results arrive through the native-ad listener and the
        // ad listener set above.
        adLoader.loadAd(AdPolicy.createAdRequest());
        if (AppConfig.debugMode) {
            Log.v("NativeAdAgent", "loadAdByOrder:" + toString());
        }
	}
	
	@Override
	protected boolean showAd(Activity activity) {
		// Both a container and a loaded ad are needed; false tells the caller nothing was placed.
		if(adsContainer != null &&  nativeAd != null) {
			if(AppConfig.debugMode) {
				Log.v("NativeAdAgent", "showAd succeed!");
			}
			adsContainer.setAd(nativeAd);
			return true;
		}
		if(AppConfig.debugMode) {
			Log.v("NativeAdAgent", "showAd failed!");
		}
		return false;
		
	}

	@Override
	protected void onVisibilityChanged(boolean visibility) {
		super.onVisibilityChanged(visibility);
		if (!visibility) {
			// Hiding releases the ad and empties the container, so a later showAd fails until both
			// are supplied again.
			destroyAd();
		}
	}

	@Override
	protected void destroyAd() {
		if (adsContainer != null) {
			// The views are removed before the reference is dropped, so the container keeps no
			// view of a destroyed ad.
			adsContainer.removeAllViews();
			adsContainer = null;
		}
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}

	}

	@Override
	protected void pauseAdContainer() {
		if (adsContainer != null) {
			adsContainer.pause();
		}
	}

	public void setAdsContainer(NativeAdsContainer adComponent) {
		this.adsContainer = adComponent;
	}
	
}
