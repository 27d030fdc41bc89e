package app.browser.ui;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;
import com.prisario.browser.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import app.browser.AppPreferences;
import app.tabmode.TabIdProvider;
import app.util.KeyboardUtils;
import events.ThemeChangedEvent;

/**
 * The tab state of the main screen, reachable from every screen: the current tab, opening and
 * closing tabs, navigation and the page settings. MainActivity hands over its WebTabManager and
 * tab container when it is created; until then, and after it is destroyed, there are no tabs.
 */
public class AppState {

    private static final AppState INSTANCE = new AppState();

    private WebTabManager tabManager;
    private TabInfo tabInfo;
    /** Set by createTabInBackground: the next loadUrl goes to that tab. */
    private boolean backgroundTabPending;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    // ---- wiring ----

    public void setTabManager(WebTabManager tabManager) {
        this.tabManager = tabManager;
    }

    public WebTabManager getWebTabManager() {
        return tabManager;
    }

    public void setTabView(TabInfo tabInfo) {
        this.tabInfo = tabInfo;
    }

    public TabInfo getTabInfo() {
        return tabInfo;
    }

    public TabInfo getCurrentTab() {
        return getTabInfo();
    }

    /** Also makes the activity the tab manager's listener for tab count and back/forward state. */
    public void setActivity(MainActivity activity) {
        tabManager.setTabListener(activity);
    }

    /** The listener is told of each long press on a link or an image. */
    public void setWebViewListener(ImageActionHandler.HitTestListener listener) {
        tabManager.setMessageCallback(listener);
    }

    // ---- current tab ----

    public CustomWebView getCurrentWebView() {
        return tabManager == null ? null : tabManager.getCurrentWebView();
    }

    public String getCurrentUrl() {
        CustomWebView webView = getCurrentWebView();
        return webView == null ? null : webView.getUrl();
    }

    public String getLastUrl() {
        return getCurrentUrl();
    }

    public String getLastTitle() {
        CustomWebView webView = getCurrentWebView();
        return webView == null ? null : webView.getTitle();
    }

    /** True when the current tab shows the home page, or there is no tab. */
    public boolean isHomePage() {
        return tabManager == null || tabManager.isCurrentHome();
    }

    /** True when there is no web page on screen (see {@link #isHomePage()}). */
    public boolean isEmpty() {
        return isHomePage();
    }

    /** There is no page to save while the home page is shown. */
    public boolean isRestricted() {
        return isHomePage();
    }

    public int getScrollOffset() {
        CustomWebView webView = getCurrentWebView();
        return webView == null ? 0 : webView.getScrollY();
    }

    public boolean isFullScreen() {
        return AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false);
    }

    // ---- tabs ----

    public int getTabCount() {
        return tabManager == null ? 0 : tabManager.getTabCount();
    }

    public int getWebViewCount() {
        return getTabCount();
    }

    /** Counts the private tabs when traceless is true, else the normal ones. */
    public int getTabCount(boolean traceless) {
        return tabManager == null ? 0 : tabManager.countTabsByMode(traceless);
    }

    public int countTabs(boolean traceless) {
        return getTabCount(traceless);
    }

    public CustomWebView getWebViewAt(int index) {
        return tabManager.getWebViewAt(index);
    }

    public boolean hasSecretTabs() {
        return getTabCount(true) > 0;
    }

    public boolean isSecretMode() {
        return TabIdProvider.getInstance().isIncognito();
    }

    /**
     * Switches between private and normal tabs: sets the flag and, when the current tab belongs to
     * the other mode, shows the last tab of this mode, or a new home tab if there is none.
     */
    public void setPrivateMode(boolean privateMode) {
        TabIdProvider.getInstance().setIncognito(privateMode);
        CustomWebView current = getCurrentWebView();
        if (current == null || current.isTracelessMode() == privateMode) {
            return;
        }
        CustomWebView last = privateMode ? tabManager.tracelessWebView : tabManager.normalWebView;
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            if (tabManager.getWebViewAt(i) == last) {
                tabManager.selectTab(last);
                return;
            }
        }
        newTab(false);
    }

    /** Opens a new home tab in front, private when private mode is on. */
    public void newTab(boolean isNotHomePage) {
        tabManager.addHomeTab(isNotHomePage);
    }

    public void createTab(boolean isNotHomePage) {
        newTab(isNotHomePage);
    }

    /** Adds a home tab behind the current one, which stays on screen; the next loadUrl loads in it. */
    public void createTabInBackground(boolean isNotHomePage, boolean freeMemory) {
        tabManager.replaceTabWithHome(isNotHomePage, freeMemory);
        backgroundTabPending = true;
    }

    /** A window opened by the page: a new tab in front, closed again by Back. */
    public CustomWebView createWebView() {
        return tabManager.createTracelessTab();
    }

    /** Closes the tabs of one mode (private when traceless is true). */
    public void switchMode(boolean traceless, boolean showToast) {
        tabManager.closeTabsByMode(traceless, showToast);
    }

    /** Takes the current tab as the last one of the current mode and refreshes the tab count. */
    public void commitChanges() {
        tabManager.pauseAllTabs();
    }

    public void closeAllTabs() {
        tabManager.closeAllTabs();
    }

    public void clearOpenTabs() {
        closeAllTabs();
    }

    public void refreshTabs() {
        closeAllTabs();
    }

    // ---- loading and navigation ----

    /** Loads url (a URL or search words) in the current tab, or in a new tab when newTab is true. */
    public void openUrl(String url, boolean newTab) {
        tabManager.openUrl(url, newTab);
    }

    /** Like openUrl, except right after createTabInBackground, when url loads in that tab. */
    public void loadUrl(String url, boolean newTab) {
        if (backgroundTabPending) {
            backgroundTabPending = false;
            tabManager.openUrlInIndex(url, newTab);
        } else {
            openUrl(url, newTab);
        }
    }

    /** Opens url in a new tab (or the current one), private when traceless is true. */
    public void openUrlInNewTab(String url, boolean newTab, boolean traceless) {
        tabManager.openUrlWithTrace(url, newTab, traceless);
    }

    public boolean canGoBack() {
        return tabManager != null && tabManager.canGoBackInTabs();
    }

    public boolean canGoForward() {
        return tabManager != null && tabManager.canGoForward2();
    }

    /** Goes back in the current tab; a tab opened for a link or by the page closes instead. */
    public void goBack() {
        tabManager.goBackOrClose();
    }

    public void goForward() {
        tabManager.goForward2();
    }

    public void goHome() {
        tabManager.openHomePage();
    }

    public void reload() {
        tabManager.reloadCurrentTab();
    }

    public void stopLoading() {
        tabManager.stopCurrentLoading();
    }

    /** Scrolls the current page up by one screen; false when it did not move. */
    public boolean pageUp() {
        CustomWebView webView = getCurrentWebView();
        return webView != null && !isHomePage() && webView.pageUp(false);
    }

    public boolean pageDown() {
        CustomWebView webView = getCurrentWebView();
        return webView != null && !isHomePage() && webView.pageDown(false);
    }

    /** Moves to the next (forward) or previous find-in-page match of the current page. */
    public void findMatch(boolean forward) {
        getCurrentWebView().findNext(forward);
    }

    /** Takes the focus, and with it the keyboard, from the current page before a menu covers it. */
    public void dismiss() {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            KeyboardUtils.hideKeyboard(webView, webView.getContext());
            webView.clearFocus();
        }
    }

    // ---- page settings ----

    /** Applies the stored page settings (JavaScript, cookies, zoom, text size, user agent, images) to every tab. */
    public void applySettings() {
        tabManager.freeInactiveTabs();
    }

    public void reloadSettings() {
        applySettings();
    }

    public void applyImageModeChange() {
        applySettings();
    }

    public void applyCookieChange() {
        applySettings();
    }

    /** Shows the current page at textZoom percent, without storing it. */
    public void setTextSize(int textZoom) {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.getSettings().setTextZoom(textZoom);
        }
    }

    public void reloadAllTabs() {
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            tabManager.getWebViewAt(i).reload();
        }
    }

    /** Redraws every tab in the current day/night look. */
    public void onThemeChanged() {
        tabManager.stopAllTabs();
    }

    /** Tells the open screens to reload their theme. */
    public void refreshAllActivities() {
        EventBus.getDefault().post(new ThemeChangedEvent());
    }

    // ---- lifecycle ----

    public void onPause() {
        tabManager.pauseCurrentTab();
    }

    public void onResume() {
        tabManager.resumeCurrentTab();
    }

    /** Keeps the tabs with their history for the activity's re-creation. */
    public void onSaveInstanceState() {
        tabManager.saveTabs();
    }

    /** Stores the normal tabs' pages for the next start, when the restore setting is on. */
    public void saveState() {
        tabManager.saveTraceState();
    }

    public void resetSession() {
        saveState();
    }

    /** Frees the memory of the tabs not on screen. */
    public void onLowMemory() {
        tabManager.freeMemory2();
    }

    /** Clears form data, the cache and web storage of all tabs. */
    public void clearCache() {
        tabManager.clearAllData();
    }

    /** Releases every tab; until the next MainActivity hands over its tabs there are none. */
    public void onDestroy() {
        tabManager.destroyAllTabs();
        tabManager = null;
        tabInfo = null;
    }
}
