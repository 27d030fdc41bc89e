package app.browser.ui;

import android.view.ViewGroup;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import app.home.HomePageView;
import app.home.OverlayView;
import weblib.UrlChangeListener;

/**
 * The layer of the main screen above the web views: the home page, shown while the current tab
 * is on the home page URL, and the error view shown over a page that failed to load (tapping it
 * reloads). The tab manager tells it every URL change of the visible tab.
 */
public class TabInfo implements UrlChangeListener {

    private static final String HOME_PAGE_URL = "file:///android_asset/home/home_page.html";

    private final HomePageView homePageView;
    private final OverlayView errorView;

    public TabInfo(MainActivity activity, ViewGroup container) {
        this.homePageView = new HomePageView(activity, container);
        this.errorView = new OverlayView(activity, container);
    }

    public HomePageView getHomePageView() {
        return homePageView;
    }

    public HomePageView getHomePage() {
        return getHomePageView();
    }

    public HomePageView getHeaderView() {
        return getHomePageView();
    }

    public HomePageView getTabManager() {
        return getHomePageView();
    }

    public OverlayView getErrorView() {
        return errorView;
    }

    /** The web view of the current tab. */
    public CustomWebView getWebView() {
        return AppState.getInstance().getCurrentWebView();
    }

    /**
     * Shows the home page for the home page URL and takes it away for any other; the error view
     * stays up only while the current tab's page failed to load.
     */
    @Override
    public void onUrlChanged(String url) {
        boolean home = HOME_PAGE_URL.equals(url);
        CustomWebView webView = getWebView();
        if (!home && webView != null && webView.isLoadFailed()) {
            errorView.show();
        } else {
            errorView.hide();
        }
        if (home) {
            homePageView.attach2();
        } else {
            homePageView.detach2();
        }
    }

    public void applyTheme() {
        homePageView.refreshTheme();
    }

    /** Nothing on this layer takes Back: returns false so the activity goes on. */
    public boolean onBackPressed() {
        return false;
    }

    /** The home page grid has more columns in landscape. */
    public void onConfigurationChanged() {
        homePageView.setupLayoutManager();
    }

    public void onDestroy() {
        homePageView.destroyFeed();
        errorView.detach();
    }
}
