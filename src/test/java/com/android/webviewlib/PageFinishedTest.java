/*
 * Follows a page load through a tab's web view client and chrome client, as
 * WebLayerTestSupport.renderPage plays it. It then checks what the tab, the screen callbacks and
 * the history in BookmarkDatabase hold afterwards. An ordinary tab keeps the title and records a
 * visit. A private tab, or a page that reported an error, leaves nothing in history.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.store.BookmarkDatabase;
import app.tabmode.TabIdProvider;

/** What a tab keeps when its page finishes, and the visit it records. */
@RunWith(RobolectricTestRunner.class)
public class PageFinishedTest {

    private WebLayerTestSupport support;
    private WebTabManager tabs;

    @Before
    public void setUp() throws Exception {
        support = new WebLayerTestSupport();
        tabs = support.newTabManager(null);
    }

    /**
     * Scans the whole history for the first entry with exactly this URL, returning null when none
     * has it.
     */
    private UserHistoryItem historyEntry(String url) {
        for (UserHistoryItem item : (List<UserHistoryItem>) BookmarkDatabase.getInstance().getHistory()) {
            if (url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void keepsTheTitleAndRecordsTheVisit() {
        tabs.openUrl("https://example.com/story", false);
        CustomWebView view = tabs.getCurrentWebView();
        WebLayerTestSupport.renderPage(view, "https://example.com/story", "A story");

        assertEquals("A story", view.getTitle());
        assertEquals("https://example.com/story", view.pageInfo.getUrl());
        // The screen's lists collect every callback, so only their last entries are compared.
        assertEquals("https://example.com/story", support.screen.finished.get(support.screen.finished.size() - 1));
        assertEquals("A story", support.screen.titles.get(support.screen.titles.size() - 1));
        UserHistoryItem entry = historyEntry("https://example.com/story");
        assertEquals("A story", entry.getTitle());
    }

    @Test
    public void aPrivateTabRecordsNothing() {
        // Private mode is switched on before opening, so the tab that openUrl creates with true is
        // private.
        TabIdProvider.getInstance().setIncognito(true);
        tabs.openUrl("https://example.com/secret", true);
        CustomWebView view = tabs.getCurrentWebView();
        assertTrue(view.isTracelessMode());
        WebLayerTestSupport.renderPage(view, "https://example.com/secret", "Secret");

        assertEquals("Secret", view.getTitle());
        assertEquals(null, historyEntry("https://example.com/secret"));
    }

    @Test
    public void aFailedPageIsAnErrorPageAndNotRecorded() {
        tabs.openUrl("https://example.invalid/", false);
        CustomWebView view = tabs.getCurrentWebView();
        // The load is played by hand with an error between start and finish: code -2 with a
        // host-lookup description, then onPageFinished, so the finish handler sees a failed page.
        view.getCustomWebViewClient().onPageStarted(view, "https://example.invalid/", null);
        view.getCustomWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.invalid/");
        view.getCustomWebViewClient().onPageFinished(view, "https://example.invalid/");

        assertTrue(view.isErrorPage());
        assertEquals(null, historyEntry("https://example.invalid/"));
    }
}
