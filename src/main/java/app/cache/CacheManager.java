package app.cache;

import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

import util.AppConfig;
import util.AppContextHolder;

/** The app's HTTP response cache, kept in the "http" folder of its cache directory. */
public class CacheManager {

    private static final long MAX_SIZE = 10L * 1024 * 1024;

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Installs the cache for URL connections; without it they simply go uncached. */
    public void init() {
        File dir = new File(AppContextHolder.getInstance().getContext().getCacheDir(), "http");
        try {
            HttpResponseCache.install(dir, MAX_SIZE);
        } catch (IOException e) {
            AppConfig.logError("CacheManager", e);
        }
    }
}
