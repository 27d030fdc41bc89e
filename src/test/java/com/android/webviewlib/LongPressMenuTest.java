/*
 * Long-presses a link in a tab built by WebLayerTestSupport and checks three menu actions: copy
 * link, open in new tab and open in background. The RendererWebView shadow replies to the href
 * request with the hit test's URL and a fixed title in the message data. longPressLink idles the
 * main looper so that this reply is handled and the menu dialog exists before it is returned.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.text.ClipboardHelper;

/** Long-pressing a link: the menu ImageActionHandler shows, and its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LongPressMenuTest.RendererWebView.class)
public class LongPressMenuTest {

    /** Answers requestFocusNodeHref as the renderer does: the pressed node's href in the message's data. */
    @Implements(WebView.class)
    public static class RendererWebView extends ShadowWebView {
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            Bundle data = hrefMsg.getData();
            // Reading the extra from the hit test keeps the reported href equal to whatever URL
            // the test set.
            data.putString("url", getHitTestResult().getExtra());
            data.putString("title", "Linked page");
            hrefMsg.sendToTarget();
        }
    }

    private static final String LINK = "https://example.com/linked-page";

    private WebLayerTestSupport support;
    private WebTabManager tabs;
    /**
     * The tab that longPressLink presses; a test moves it to another tab to press there.
     */
    private CustomWebView view;

    @Before
    public void setUp() throws Exception {
        support = new WebLayerTestSupport();
        tabs = support.newTabManager(null);
        tabs.openUrl("https://example.com/", false);
        view = tabs.getCurrentWebView();
    }

    /** The long press as the renderer reports it: the hit test, then the node's href in the message. */
    private AlertDialog longPressLink() {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
        tabs.onLongClick(view);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        AlertDialog menu = longPressLink();
        assertNotNull(menu);
        // Item 3 copies the link, and the clipboard is read back through the test activity.
        shadowOf(menu).clickOnItem(3);
        assertEquals(LINK, ClipboardHelper.getClipboardText(support.activity));
    }

    @Test
    public void openInNewTabAndInBackground() {
        // Item 1 opens the link in a new tab that becomes current.
        shadowOf(longPressLink()).clickOnItem(1);
        assertEquals(2, tabs.getTabCount());
        assertEquals(LINK, tabs.getCurrentWebView().getUrl());

        CustomWebView front = tabs.getCurrentWebView();
        // The next long press must land on the tab now in front, so view follows it.
        view = front;
        // Item 2 opens in the background: a third tab appears, the tab at index 1 holds the link,
        // and the front tab stays current.
        shadowOf(longPressLink()).clickOnItem(2);
        assertEquals(3, tabs.getTabCount());
        assertEquals(front, tabs.getCurrentWebView());
        assertEquals(LINK, tabs.getWebViewAt(1).getUrl());
    }
}
