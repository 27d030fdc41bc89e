/*
 * Reuses the banner agent with the medium rectangle size and reports ad type 3.
 */
package app.ads.agent;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.prisario.adv.RectangleAdsContainer;

/**
 * Ad agent of medium rectangle ad.
 * 
 */
public class RectangleAdAgent extends BannerAdAgent {

	protected RectangleAdAgent(Context context, String adUnitId, String placementId) {
		super(context, adUnitId, placementId);
	}

	@Override
	protected AdSize getAdSize() {
		return AdSize.MEDIUM_RECTANGLE;
	}

	@Override
	public int getAdType() {
		return 3;
	}

	@Override
	protected void pauseAdContainer() {
		// Pausing reaches the container only when it is a RectangleAdsContainer; any other
		// container is left running.
		if (adsContainer instanceof RectangleAdsContainer) {
			((RectangleAdsContainer) adsContainer).pause();
		}
	}

}
