/*
 * Given to the native ad loader: each native ad it delivers goes straight to the one agent fixed
 * at construction.
 */
package app.ads.agent;

import com.google.android.gms.ads.nativead.NativeAd;

/** Hands a loaded native ad to its agent. */
public class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

    private final NativeAdAgent agent;

    public NativeAdLoadedListener(NativeAdAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        agent.onNativeAdLoaded(nativeAd);
    }
}
