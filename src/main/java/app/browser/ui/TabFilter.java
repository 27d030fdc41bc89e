/*
 * Matches the deck's open tabs against a search query. Results go into one shared matchedTabs list
 * that is cleared and refilled on each call, so a list returned earlier changes under its holder.
 */
package app.browser.ui;

import android.content.Context;
import android.text.TextUtils;

import app.browser.tabs.DeckTabFragment;
import app.res.value.StringRes;

import com.android.webviewlib.CustomWebView;

import java.util.ArrayList;

public class TabFilter {

    private final DeckTabFragment tabManager;
    private final ArrayList matchedTabs;
    private String keywordTitle = "";
    private String keywordUrl = "";

    public TabFilter(DeckTabFragment deckTabFragment, Context context) {
        this.tabManager = deckTabFragment;
        this.matchedTabs = new ArrayList<>();
        this.keywordTitle = context.getString(StringRes.keywordTitle).toLowerCase();
        this.keywordUrl = context.getString(StringRes.keywordUrl).toLowerCase();
    }

    /**
     * Returns null when there are no tabs and every tab for an empty query. Example: "News" lowers
     * to "news" and matches a tab titled "Daily News" through "daily news <url>". The URL is not
     * lowercased, so its capital letters never match. Home pages also match when either localized
     * keyword contains the query.
     */
    public ArrayList searchTabs(String query) {
        if (tabManager.getTabList().getTabs().isEmpty()) {
            return null;
        }
        matchedTabs.clear();
        if (TextUtils.isEmpty(query)) {
            matchedTabs.addAll(tabManager.getTabList().getTabs());
            return matchedTabs;
        }
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < tabManager.getTabList().getTabs().size(); i++) {
            CustomWebView webView = (CustomWebView) tabManager.getTabList().getTabs().get(i);
            if (webView != null) {
                boolean hasTitle = !TextUtils.isEmpty(webView.getTitle());
                // Title and URL are only searched when the tab has a title
                String source = "";
                if (hasTitle) {
                    source = webView.getTitle().toLowerCase() + " "
                            + (TextUtils.isEmpty(webView.getUrl()) ? "" : webView.getUrl());
                }
                if (source.contains(lowerQuery)
                        || (webView.isHomePage() && (keywordTitle.contains(lowerQuery) || keywordUrl.contains(lowerQuery)))) {
                    matchedTabs.add(webView);
                }
            }
        }
        return matchedTabs;
    }
}
