/*
 * Checks that the WebSettings of a tab follow the options in PrefsManager, both when the tab is
 * created and after the options change. It also checks that onReceivedSslError lets through only
 * errors whose bit is set in the stored SSL options. RecordingSslHandler notes proceed and cancel
 * calls instead of acting on them, so the client's choice can be asserted.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.store.PrefsManager;

/** The page settings a tab takes from the stored options. */
@RunWith(RobolectricTestRunner.class)
public class PageSettingsTest {

    private WebLayerTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new WebLayerTestSupport();
    }

    @Test
    public void aNewTabFollowsTheStoredOptions() {
        // The options are written before the tab manager exists, so the first tab is built from
        // them.
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.putBoolean("prisario_js_enable", false);
        prefs.putBoolean("prisario_web_support_zoom", false);
        prefs.putInt("prisario_text_size_change", 135);
        prefs.putInt("prisario_web_view_agent", 1);
        prefs.putInt("prisario_load_image_mode", 2);
        prefs.putBoolean("prisario_cookies_enable", false);

        WebSettings settings = support.newTabManager(null).getCurrentWebView().getSettings();

        assertFalse(settings.getJavaScriptEnabled());
        assertFalse(settings.supportZoom());
        assertEquals(135, settings.getTextZoom());
        // Agent option 1 is expected to give a user agent string that contains the X11 Linux
        // platform token.
        assertTrue(settings.getUserAgentString().contains("X11; Linux x86_64"));
        assertFalse(settings.getLoadsImagesAutomatically());
        assertFalse(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void settingsChangedLaterReachTheTabs() {
        WebTabManager tabs = support.newTabManager(null);
        // The same WebSettings object is checked before and after, so the changes must reach the
        // open tab rather than only new ones.
        WebSettings settings = tabs.getCurrentWebView().getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getLoadsImagesAutomatically());
        assertEquals(100, settings.getTextZoom());

        PrefsManager.getInstance().putBoolean("prisario_js_enable", false);
        PrefsManager.getInstance().putInt("prisario_text_size_change", 80);
        PrefsManager.getInstance().putInt("prisario_load_image_mode", 2);
        // The changed options are expected on the open tab after freeInactiveTabs runs.
        tabs.freeInactiveTabs();

        assertFalse(settings.getJavaScriptEnabled());
        assertEquals(80, settings.getTextZoom());
        assertFalse(settings.getLoadsImagesAutomatically());
    }

    private static final class RecordingSslHandler extends SslErrorHandler {
        boolean proceeded;
        boolean cancelled;

        @Override public void proceed() { proceeded = true; }
        @Override public void cancel() { cancelled = true; }
    }

    @Test
    public void onlyTheSslErrorsTheUserIgnoresAreLetThrough() {
        CustomWebView view = support.newTabManager(null).getCurrentWebView();
        // SSL_EXPIRED is 1, so the mask is 1 << 1 = 2; SSL_UNTRUSTED is 3, whose bit 8 is clear,
        // so only the expired error should be let through.
        PrefsManager.getInstance().setSslOptions(1 << SslError.SSL_EXPIRED);

        RecordingSslHandler expired = new RecordingSslHandler();
        view.getCustomWebViewClient().onReceivedSslError(view, expired, new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://old.example.com/"));
        assertTrue(expired.proceeded);

        RecordingSslHandler untrusted = new RecordingSslHandler();
        view.getCustomWebViewClient().onReceivedSslError(view, untrusted, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://bad.example.com/"));
        assertFalse(untrusted.proceeded);
    }
}
