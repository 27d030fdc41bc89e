package app.resources;

import app.ads2.AdPrefs;

/**
 * Whether the server's frequency rules are in force: they are once its config (the per-place
 * intervals) has been stored by AdPrefs.applyConfig; before that the showers use their own
 * first-time limit.
 */
public final class AdFrequencyManager {

    private static final AdFrequencyManager INSTANCE = new AdFrequencyManager();

    private AdFrequencyManager() {
    }

    public static AdFrequencyManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AdPrefs.isConfigApplied();
    }
}
