/*
 * Wires a WebTabManager into the AppState singleton, as the main activity does, and checks how
 * AppState reports and changes tabs. The manager starts with one tab. AppState.newTab adds tabs
 * and openUrl loads into the current one. TabIdProvider's incognito flag decides whether a new tab
 * is private. AppState and TabIdProvider are singletons that outlive a test, so tearDown resets
 * the flag and destroys AppState's state.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tabmode.TabIdProvider;
import util.AppContextHolder;

/** The tab state as MainActivity wires it: a WebTabManager handed to AppState. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    private WebTabManager tabs;

    @Before
    public void setUp() {
        // Set before any tab exists, so code that reaches the application through AppContextHolder
        // finds this test's application.
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        TabIdProvider.getInstance().setIncognito(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The tabs are placed in a container that is the activity's content view. The URL callback
        // does nothing.
        tabs = new WebTabManager(activity, container, null, null, url -> { }, null, null);
        AppState.getInstance().setTabManager(tabs);
    }

    @After
    public void tearDown() {
        TabIdProvider.getInstance().setIncognito(false);
        // Clears AppState so the next test's setTabManager starts from a fresh tab manager.
        AppState.getInstance().onDestroy();
    }

    @Test
    public void currentTabFollowsATabSwitch() {
        CustomWebView first = AppState.getInstance().getCurrentWebView();
        AppState.getInstance().newTab(false);
        CustomWebView second = AppState.getInstance().getCurrentWebView();
        assertNotSame(first, second);
        // Two tabs: the one the manager starts with, and the one just added.
        assertEquals(2, AppState.getInstance().getTabCount());

        // The switch goes through the manager directly, so AppState has to follow the manager's
        // selection rather than its own record.
        tabs.selectTab(first);
        assertSame(first, AppState.getInstance().getCurrentWebView());
        tabs.selectTab(second);
        assertSame(second, AppState.getInstance().getCurrentWebView());
    }

    @Test
    public void openUrlLoadsInTheCurrentTab() {
        AppState.getInstance().newTab(false);
        CustomWebView current = AppState.getInstance().getCurrentWebView();

        AppState.getInstance().openUrl("https://example.com/a", false);

        assertSame(current, AppState.getInstance().getCurrentWebView());
        // Loading a URL opens no new tab: the count stays at the starting tab plus the one added.
        assertEquals(2, AppState.getInstance().getTabCount());
        assertEquals("https://example.com/a", shadowOf(current).getLastLoadedUrl());
        assertEquals("https://example.com/a", AppState.getInstance().getCurrentUrl());
    }

    @Test
    public void aNewPrivateTabIsPrivateAndANormalOneIsNot() {
        TabIdProvider.getInstance().setIncognito(true);
        AppState.getInstance().newTab(false);
        assertTrue(AppState.getInstance().getCurrentWebView().isTracelessMode());
        assertTrue(AppState.getInstance().isSecretMode());

        TabIdProvider.getInstance().setIncognito(false);
        AppState.getInstance().newTab(false);
        assertFalse(AppState.getInstance().getCurrentWebView().isTracelessMode());
        // Tabs are counted by mode: one private tab, and two normal ones (the starting tab and the
        // last one added).
        assertEquals(1, AppState.getInstance().getTabCount(true));
        assertEquals(2, AppState.getInstance().getTabCount(false));
    }
}
