package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SslError;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshSingletons(AppPreferences.class);
        AppPreferences.getInstance().getSharedPreferences().edit().clear().commit();
    }

    /**
     * The SSL screen saves option N as bit 2^(N-1); the web client ignores an error whose
     * SslError code c has bit 1 << c set, and the settings screen reads the same bits as flags.
     */
    @Test
    public void sslOptionsAreTheIgnoredErrorBits() {
        // Options 4 (untrusted) and 6 (invalid) ticked.
        PrefsManager.getInstance().setSslOptions(8 | 32);

        int ignored = PrefsManager.getInstance().getIgnoredSslErrors();
        assertTrue((ignored & (1 << SslError.SSL_UNTRUSTED)) != 0);
        assertTrue((ignored & (1 << SslError.SSL_INVALID)) != 0);
        assertFalse((ignored & (1 << SslError.SSL_EXPIRED)) != 0);
        assertEquals(8 | 32, PrefsManager.getInstance().getFlags());
    }

    @Test
    public void sharesThePreferencesOfAppPreferences() {
        PrefsManager.getInstance().putBoolean("prisario_restore_trace_web", false);
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_restore_trace_web", true));

        AppPreferences.getInstance().putInt3("prisario_text_size_change", 120);
        assertEquals(120, PrefsManager.getInstance().getInt("prisario_text_size_change", 100));
    }

    @Test
    public void defaultBrowserIsThisAppUntilChosen() {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(own, PrefsManager.getInstance().getDefaultBrowserPackage());
    }
}
