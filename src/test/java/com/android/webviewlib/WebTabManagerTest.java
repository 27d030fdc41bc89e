/*
 * Drives WebTabManager through the calls MainActivity makes, and checks the tab list, the current
 * tab and the single view shown in the container. Each test gets a manager with one home tab from
 * WebLayerTestSupport. Pages are loaded with openUrl and finished with renderPage so that their
 * history exists. The last two tests build a second manager from saved state, using either a
 * Bundle after saveTabs or the stored session after saveTraceState.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.store.PrefsManager;
import app.tabmode.TabIdProvider;

/** Tabs as MainActivity drives them through WebTabManager. */
@RunWith(RobolectricTestRunner.class)
public class WebTabManagerTest {

    /**
     * The URL the first tab of a new manager shows, and the one left after closeAllTabs.
     */
    private static final String HOME = "file:///android_asset/home/home_page.html";

    private WebLayerTestSupport support;
    private WebTabManager tabs;

    @Before
    public void setUp() throws Exception {
        support = new WebLayerTestSupport();
        tabs = support.newTabManager(null);
    }

    private CustomWebView current() {
        return tabs.getCurrentWebView();
    }

    @Test
    public void startsWithTheHomeTabAndLoadsAUrlInIt() {
        assertEquals(1, tabs.getTabCount());
        assertEquals(HOME, current().getUrl());
        // The container holds only the current tab's view.
        assertSame(current(), support.container.getChildAt(0));

        CustomWebView view = current();
        // Passing false loads the URL into the current tab instead of opening a new one, and the
        // screen is told the new URL.
        tabs.openUrl("https://example.com/news", false);

        assertSame(view, current());
        assertEquals("https://example.com/news", view.getUrl());
        assertEquals("https://example.com/news", support.screen.lastUrl);
    }

    @Test
    public void goesBackAndForwardReloadsButNeverReloadsHome() {
        // The first tab still shows HOME, so reloading it must not call reload on the web view.
        tabs.reloadCurrentTab();
        assertEquals(0, shadowOf(current()).getReloadInvocations());

        tabs.openUrl("https://example.com/a", false);
        WebLayerTestSupport.renderPage(current(), "https://example.com/a", "A");
        tabs.openUrl("https://example.com/b", false);
        WebLayerTestSupport.renderPage(current(), "https://example.com/b", "B");

        // With history from the two rendered pages, goBackOrClose goes back a page instead of
        // closing the tab.
        tabs.goBackOrClose();
        assertEquals("https://example.com/a", current().getUrl());
        assertTrue(tabs.canGoForward2());
        tabs.goForward2();
        assertEquals("https://example.com/b", current().getUrl());

        tabs.reloadCurrentTab();
        // Away from HOME, the reload goes through exactly once.
        assertEquals(1, shadowOf(current()).getReloadInvocations());
    }

    @Test
    public void opensNewBackgroundAndPrivateTabs() {
        CustomWebView first = current();
        // Passing true opens a new tab that becomes current, and the old tab's view is paused and
        // taken out of the container.
        tabs.openUrl("https://example.com/new", true);
        CustomWebView second = current();
        assertNotSame(first, second);
        assertEquals(2, tabs.getTabCount());
        assertEquals("https://example.com/new", second.getUrl());
        assertEquals(1, support.container.getChildCount());
        assertSame(second, support.container.getChildAt(0));
        assertTrue(shadowOf(first).wasOnPauseCalled());

        // a link opened in the background: the current tab stays in front
        tabs.replaceTabWithHome(true, true);
        // openUrlInIndex with false adds the tab behind without making it current, so the
        // container keeps showing second.
        tabs.openUrlInIndex("https://example.com/behind", false);
        assertEquals(3, tabs.getTabCount());
        assertSame(second, current());
        assertSame(second, support.container.getChildAt(0));
        assertEquals("https://example.com/behind", tabs.getWebViewAt(1).getUrl());

        // in private mode a new tab is private
        TabIdProvider.getInstance().setIncognito(true);
        // With private mode on, the new tab is traceless while earlier tabs keep their mode, so
        // countTabsByMode(true) finds only the one private tab.
        tabs.openUrl("https://example.com/private", true);
        assertTrue(current().isTracelessMode());
        assertFalse(second.isTracelessMode());
        assertEquals(1, tabs.countTabsByMode(true));
    }

    @Test
    public void switchesAndClosesTabs() {
        CustomWebView first = current();
        tabs.openUrl("https://example.com/2", true);
        CustomWebView second = current();

        tabs.selectTab(first);
        assertSame(first, current());
        assertSame(first, support.container.getChildAt(0));
        assertEquals(1, support.container.getChildCount());

        // Closing the current tab makes the remaining one current and shows it, and the closed
        // view is destroyed.
        tabs.closeTabAt(tabs.getCurrentIndex());
        assertEquals(1, tabs.getTabCount());
        assertSame(second, current());
        assertSame(second, support.container.getChildAt(0));
        assertTrue(shadowOf(first).wasDestroyCalled());

        tabs.openUrl("https://example.com/3", true);
        // closeAllTabs destroys the open views, second among them, and leaves a single tab on
        // HOME.
        tabs.closeAllTabs();
        assertEquals(1, tabs.getTabCount());
        assertEquals(HOME, current().getUrl());
        assertTrue(shadowOf(second).wasDestroyCalled());
    }

    @Test
    public void savedTabsComeBackEachWithItsOwnHistory() {
        tabs.openUrl("https://example.com/a", false);
        WebLayerTestSupport.renderPage(current(), "https://example.com/a", "A");
        tabs.openUrl("https://example.com/b", false);
        WebLayerTestSupport.renderPage(current(), "https://example.com/b", "B");
        // c goes into a new tab, so the first tab holds HOME, a and b, while the second holds only
        // c.
        tabs.openUrl("https://example.com/c", true);
        WebLayerTestSupport.renderPage(current(), "https://example.com/c", "C");
        tabs.saveTabs();

        // An empty but non-null Bundle makes the new manager restore what saveTabs stored.
        WebTabManager restored = support.newTabManager(new Bundle());

        assertEquals(2, restored.getTabCount());
        CustomWebView firstTab = restored.getWebViewAt(0);
        CustomWebView secondTab = restored.getWebViewAt(1);
        assertEquals("https://example.com/b", firstTab.getUrl());
        // The first tab comes back with its back history and the second without it, and the
        // last-opened tab is current again.
        assertTrue(firstTab.canGoBack());
        assertEquals("https://example.com/c", secondTab.getUrl());
        assertFalse(secondTab.canGoBack());
        assertSame(secondTab, restored.getCurrentWebView());
    }

    @Test
    public void lastSessionReopensOnTheNextStartOnlyWhenTheSettingAsks() throws Exception {
        tabs.openUrl("https://example.com/one", false);
        tabs.openUrl("https://example.com/two", true);
        tabs.saveTraceState();

        // A fresh WebLayerTestSupport resets the singletons, and a null bundle makes this like a
        // cold start that finds the session saveTraceState stored.
        WebTabManager nextStart = new WebLayerTestSupport().newTabManager(null);
        assertEquals(2, nextStart.getTabCount());
        assertEquals("https://example.com/one", nextStart.getWebViewAt(0).getUrl());
        assertEquals("https://example.com/two", nextStart.getWebViewAt(1).getUrl());

        nextStart.saveTraceState();
        // With the restore option off, the session saved just before is ignored and only the home
        // tab opens.
        PrefsManager.getInstance().putBoolean("prisario_restore_trace_web", false);
        WebTabManager withoutRestore = new WebLayerTestSupport().newTabManager(null);
        assertEquals(1, withoutRestore.getTabCount());
        assertEquals(HOME, withoutRestore.getCurrentWebView().getUrl());
    }
}
