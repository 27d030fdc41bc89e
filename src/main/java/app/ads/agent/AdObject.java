package app.ads.agent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ad agents: loads one ad for an ad unit, shows it, and passes its events on to the
 * added AdAgentListeners.
 */
public abstract class AdObject {

    private final Context context;
    private final String adUnitId;
    private final String placementId;
    private final List<AdAgentListener> agentListeners = new ArrayList<>();
    private boolean visible;

    /**
     * Given to the ad service as the load and show callback. A failed load reports the ad as not
     * visible, so a listener waiting on it can go on without the ad.
     */
    protected final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            onVisibilityChanged(true);
            for (AdAgentListener l : new ArrayList<>(agentListeners)) {
                l.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            onVisibilityChanged(false);
        }

        @Override
        public void onAdOpened() {
            for (AdAgentListener l : new ArrayList<>(agentListeners)) {
                l.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            for (AdAgentListener l : new ArrayList<>(agentListeners)) {
                l.onAdClosed();
            }
            onVisibilityChanged(false);
        }
    };

    protected AdObject(Context context, String adUnitId, String placementId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.placementId = placementId;
    }

    public Context getContext() {
        return context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public abstract int getAdType();

    public int getType() {
        return getAdType();
    }

    public boolean isVisible() {
        return visible;
    }

    public void addListener(AdAgentListener l) {
        if (!agentListeners.contains(l)) {
            agentListeners.add(l);
        }
    }

    public void removeListener(AdAgentListener l) {
        agentListeners.remove(l);
    }

    /** Starts loading an ad for this agent's ad unit; the result comes through listener. */
    public void load() {
        loadAd(adUnitId);
    }

    /** Shows the loaded ad; false when there is none to show. */
    public boolean show(Activity activity) {
        return showAd(activity);
    }

    /** Hands over an ad loaded elsewhere; agents that take one override it. */
    public void setAd(Object object) {
    }

    protected void onVisibilityChanged(boolean visibility) {
        visible = visibility;
        for (AdAgentListener l : new ArrayList<>(agentListeners)) {
            l.onAdVisibilityChanged(visibility);
        }
    }

    protected abstract void loadAd(String adPath);

    protected abstract boolean showAd(Activity activity);

    protected abstract void destroyAd();

    /** Pauses the view that holds the ad; only agents with a container override it. */
    protected void pauseAdContainer() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{adUnitId=" + adUnitId + ", placementId=" + placementId
                + ", visible=" + visible + "}";
    }
}
