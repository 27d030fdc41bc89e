package ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.ads.agent.AdObject;
import app.ads.agent.InterstitialAd;
import util.AppContextHolder;

/**
 * Holds one ad agent per ad key and hands out the ones whose ad has loaded. Ads are on until a
 * purchase is seen (RemoveAdsActivity turns them off then); while off, no ad is loaded or given.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static boolean adsEnabled = true;

    private final Map<String, AdObject> agents = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Turned off once a purchase is seen. */
    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * The agent for key when its ad has loaded and ads are on, else null. placeKey is the place
     * the caller shows it in (logged by the agents through their placement id).
     */
    public AdObject getAd(String key, String placeKey) {
        if (!adsEnabled) {
            return null;
        }
        AdObject agent = agents.get(key);
        return agent != null && agent.isVisible() ? agent : null;
    }

    /** Starts loading an interstitial for key, unless ads are off or one is held already. */
    public void preload(String key) {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        if (!adsEnabled || context == null) {
            return;
        }
        AdObject agent = agents.get(key);
        if (agent == null) {
            agent = new InterstitialAd(context, key, key);
            agents.put(key, agent);
        }
        if (!agent.isVisible()) {
            agent.load();
        }
    }
}
