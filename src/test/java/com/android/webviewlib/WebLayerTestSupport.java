/*
 * Builds a WebTabManager over a FrameLayout inside a plain Robolectric Activity and passes one
 * Screen object in all four of its callback roles. renderPage plays the calls a renderer makes
 * during a page load. The constructor first sets the application context and nulls the static
 * instance fields of BookmarkDatabase and AppPreferences. It also turns private mode off. Tests
 * then read what Screen recorded.
 */
package com.android.webviewlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.browser.AppPreferences;
import app.store.BookmarkDatabase;
import app.tabmode.TabIdProvider;
import app.webview.WebClientCallback;
import app.webview.WebViewCallback;
import util.AppContextHolder;
import weblib.UrlChangeListener;

/**
 * Builds the web layer as MainActivity wires it (a WebTabManager over a container, with the
 * screen's callbacks), and plays the renderer's side of a page load.
 */
final class WebLayerTestSupport {

    /** Stands in for MainActivity's BrowserWebClient, TabInfo and scroll listener; records what it is told. */
    static final class Screen implements WebClientCallback, WebViewCallback, UrlChangeListener,
            CustomWebView.OnScrollChangeListenerExtra {
        /**
         * These hold the URLs from every onPageFinished and the titles from every onReceivedTitle,
         * in call order. Of the other callbacks, only onUrlChanged keeps anything: the latest URL,
         * in lastUrl.
         */
        final List<String> finished = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        String lastUrl;

        @Override public void onPageStarted(WebView webView, String url, Bitmap favicon) { }
        @Override public void onPageFinished(WebView webView, String url) { finished.add(url); }
        @Override public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) { }
        @Override public void onReceivedIcon(WebView webView, Bitmap icon) { }
        @Override public void onProgressChanged(WebView webView, int progress) { }
        @Override public boolean onShowFileChooser(ValueCallback callback, WebChromeClient.FileChooserParams params) { return false; }
        @Override public void onReceivedTitle(WebView webView, String title) { titles.add(title); }
        @Override public WebView onCreateWindow(WebView webView) { return null; }
        @Override public void onReceivedTouchIconUrl(WebView webView, String iconUrl) { }
        @Override public void onUrlChanged(String url) { lastUrl = url; }
        @Override public void onScrollChanged(WebView webView, int l, int t, int ol, int ot, boolean byUser) { }
    }

    final Activity activity;
    final FrameLayout container;
    final Screen screen = new Screen();

    WebLayerTestSupport() throws Exception {
        // The application context is set before anything that reads it from AppContextHolder.
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Nulling these static fields drops instances left over from an earlier test.
        clear(BookmarkDatabase.class, "instance");
        clear(AppPreferences.class, "instance");
        // TabIdProvider is not reset by reflection, so private mode switched on by an earlier test
        // is turned off here.
        TabIdProvider.getInstance().setIncognito(false);
        // setup() takes the Activity through its start-up lifecycle so that views can be attached
        // to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * A null bundle starts with new tabs; a non-null one, even if empty, makes the manager restore
     * tabs saved earlier, as WebTabManagerTest relies on.
     */
    WebTabManager newTabManager(Bundle savedInstanceState) {
        return new WebTabManager(activity, container, screen, screen, screen, screen, savedInstanceState);
    }

    /** What the renderer does for a page that loads: history entry, start, title, finish. */
    static void renderPage(CustomWebView view, String url, String title) {
        // Pushing the URL onto the shadow's history first makes getUrl and back navigation reflect
        // the load before the client callbacks run.
        shadowOf(view).pushEntryToHistory(url);
        view.getCustomWebViewClient().onPageStarted(view, url, null);
        view.getCustomChromeClient().onReceivedTitle(view, title);
        view.getCustomWebViewClient().onPageFinished(view, url);
    }

    /**
     * Sets a static field to null by name, including a private one; it throws NoSuchFieldException
     * when type has no such field.
     */
    static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
