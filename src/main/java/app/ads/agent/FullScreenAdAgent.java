package app.ads.agent;

import android.content.Context;

/**
 * Base of the agents whose ad covers the whole screen (rewarded, rewarded interstitial). Such an
 * ad has no container to pause.
 */
public abstract class FullScreenAdAgent extends AdObject {

    protected FullScreenAdAgent(Context context, String adUnitId, String placementId) {
        super(context, adUnitId, placementId);
    }
}
