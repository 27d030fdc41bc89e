package app.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad service's settings as this build knows them. No ad config is fetched, so they keep the
 * built-in values: video ads start muted, no limit level, no place listed, no type prioritised.
 */
public final class AdConfigSource {

    private static final AdConfigSource INSTANCE = new AdConfigSource();

    private final List<String> enableList = new ArrayList<>();
    private final List<String> preloadList = new ArrayList<>();
    private final List<String> appOpenList = new ArrayList<>();
    private final List<String> betaAdList = new ArrayList<>();

    private AdConfigSource() {
    }

    public static AdConfigSource getInstance() {
        return INSTANCE;
    }

    public boolean isMuted() {
        return true;
    }

    public String getAdLimitLevel() {
        return "";
    }

    public List<String> getEnableList() {
        return enableList;
    }

    public List<String> getPreloadList() {
        return preloadList;
    }

    public List<String> getAppOpenList() {
        return appOpenList;
    }

    public List<String> getBetaAdList() {
        return betaAdList;
    }

    /** Whether ads of type come first; the config names no priorities, so defValue. */
    public boolean getPriority(int type, boolean defValue) {
        return defValue;
    }
}
