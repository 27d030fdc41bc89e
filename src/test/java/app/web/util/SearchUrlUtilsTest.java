/*
 * Checks how SearchUrlUtils.toSearchOrUrl turns typed text into one of three results: a search URL
 * for the saved engine, a search URL for the config default when no engine is saved, or a loadable
 * address. setUp drops the AppPreferences singleton and clears its shared preferences, so no
 * engine saved by another test is seen.
 */
package app.web.util;


import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.AppPreferences;
import app.store.PrefsManager;
import app.store.StoreTestSupport;
import config.BrowserConfig;

@RunWith(RobolectricTestRunner.class)
public class SearchUrlUtilsTest {

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshSingletons(AppPreferences.class);
        AppPreferences.getInstance().getSharedPreferences().edit().clear().commit();
    }

    @Test
    public void searchesWithTheSavedEngine() {
        PrefsManager.getInstance().setInt("prisario_search_engine", 3);
        assertEquals("https://duckduckgo.com/?q=kittens", SearchUrlUtils.toSearchOrUrl("kittens"));
    }

    @Test
    public void withoutSavedEngineUsesTheConfigDefault() {
        assertEquals("https://www.google.com/search?q=kittens", SearchUrlUtils.toSearchOrUrl("kittens"));
        BrowserConfig.Defaults defaults = BrowserConfig.getInstance().getDefaults();
        // The default is a mutable field shared across tests, so it is restored in finally even
        // when the assertion fails.
        int original = defaults.defaultSearchEngine;
        defaults.defaultSearchEngine = 2;
        try {
            assertEquals("http://www.bing.com/search?q=kittens", SearchUrlUtils.toSearchOrUrl("kittens"));
        } finally {
            defaults.defaultSearchEngine = original;
        }
    }

    @Test
    public void typedAddressIsLoadedNotSearched() {
        PrefsManager.getInstance().setInt("prisario_search_engine", 4);
        assertEquals("http://example.com/", SearchUrlUtils.toSearchOrUrl("example.com"));
        assertEquals("https://Example.com/Path", SearchUrlUtils.toSearchOrUrl("HTTPS://Example.com/Path"));
    }
}
