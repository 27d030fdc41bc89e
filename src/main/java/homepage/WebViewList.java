/*
 * Holds two lists of web views, webViews and recentWebViews. getTabs and getVisibleTabs return the
 * first and getDeckTabs the second, each handing out the list itself rather than a copy.
 */
package homepage;

import com.android.webviewlib.CustomWebView;

import java.util.ArrayList;

public class WebViewList {

    private final ArrayList webViews;
    private final ArrayList recentWebViews;

    public WebViewList() {
        this.webViews = new ArrayList();
        this.recentWebViews = new ArrayList();
    }

    /** All tabs of the page's mode. */
    public ArrayList getWebViews() {
        return this.webViews;
    }

    public ArrayList getTabs() {
        return getWebViews();
    }

    public ArrayList getVisibleTabs() {
        return getWebViews();
    }

    /** The tabs shown, those of {@link #getWebViews()} that match the tab search. */
    public ArrayList getRecentWebViews() {
        return this.recentWebViews;
    }

    public ArrayList getDeckTabs() {
        return getRecentWebViews();
    }

    public boolean removeWebView(CustomWebView webView) {
        // Both removals always run, so a view held in both lists leaves both, and ArrayList.remove
        // drops only the first match in each. Returns true if either list held the view.
        boolean removedFromWebViews = this.webViews.remove(webView);
        boolean removedFromRecent = this.recentWebViews.remove(webView);
        return removedFromWebViews || removedFromRecent;
    }
}
