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

    public ArrayList getWebViews() {
        return this.webViews;
    }

    public ArrayList getRecentWebViews() {
        return this.recentWebViews;
    }

    /**
     * Both removals always run, with no short-circuit. Each list drops only its first matching
     * entry. Returns true if either list held the view.
     */
    public boolean removeWebView(CustomWebView webView) {
        boolean removedFromWebViews = this.webViews.remove(webView);
        boolean removedFromRecent = this.recentWebViews.remove(webView);
        return removedFromWebViews || removedFromRecent;
    }
}
