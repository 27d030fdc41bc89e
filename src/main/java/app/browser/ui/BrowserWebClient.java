/*
 * Bridges page-loading callbacks from the web view layer to the main activity's toolbar, progress
 * bar, error view and tab list. Page start, progress of 80 or more, and a page finish all call
 * updateToolbarColor. That method takes the top-left pixel of the web view thumbnail and keeps it
 * in a per-URL cache, so later calls for the same URL skip the bitmap read. A load error detaches
 * the home page and shows the error view, which is hidden again once progress passes 50 on a
 * current tab that has not failed. Touch icon URLs are written to the database only when no
 * matching home page item already holds that image.
 */
package app.browser.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import java.util.HashMap;
import java.util.List;

import app.store.PrefsManager;
import app.data.BrowserDatabase;
import homepage.HomePageItem;
import app.event.FileOpenRequest;
import org.greenrobot.eventbus.EventBus;
import app.webview.WebClientCallback;
import app.webview.WebViewCallback;
import config.BrowserConfig;
import util.IdMatcher;
import app.util.ListUtils;

public class BrowserWebClient implements WebClientCallback, WebViewCallback {

    private final MainActivity activity;
    /**
     * Maps a page URL to the boxed colour int accepted for it; only clearColorCache removes
     * entries, so a URL keeps its first cached colour until then.
     */
    private final HashMap colorCache = new HashMap<>();

    public BrowserWebClient(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(android.webkit.WebView webView, String url, Bitmap bitmap) {
        // The overlay is hidden before the colour update, which passes false so uncertain pixel
        // values are applied without being cached.
        activity.hideOverlay();
        updateToolbarColor(webView, false);
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView webView, Bitmap bitmap) {
    }

    @Override
    public void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
        // The home page is detached only while attached, so detach2 is never called on a detached
        // view.
        if (activity.getTabManager().getHomePageView().isAttached())
            activity.getTabManager().getHomePageView().detach2();
        activity.getTabManager().getErrorView().show();
        // Scrolling is turned off while the error view covers the page.
        activity.setScrollEnabled(false);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView webView, int progress) {
        CustomWebView currentWebView;
        // The flag is read from AppState's current web view, not the webView argument, so a
        // background tab's progress can hide the error view. An early progress event after an
        // error leaves it shown.
        if (progress > 50 && (currentWebView = AppState.getInstance().getCurrentWebView()) != null && !currentWebView.isLoadFailed()) {
            activity.getTabManager().getErrorView().hide();
            activity.updateTopBarScroll();
        }
        activity.progressBar.setProgress(progress);
        // In secret mode both buttons and the progress bar stay hidden whatever the progress.
        if (activity.isSecretMode()) {
            activity.refreshButton.setVisibility(View.GONE);
            activity.stopLoadingButton.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
        } else {
            // Below 90 counts as loading: at 60 the refresh button and bar are shown and the stop
            // button hidden; at 95 it is the reverse.
            boolean isLoading = progress < 90;
            activity.refreshButton.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            activity.stopLoadingButton.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
            activity.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // Every event from 80 on retries the colour, so a thumbnail that was null earlier can
        // still supply one.
        if (progress >= 80) {
            updateToolbarColor(webView, false);
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback callback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored before launching so the activity's result handling can deliver
        // the chosen file; it is cleared only when both intents throw.
        activity.setFileCallback(callback);
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        try {
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only the first accepted MIME type is used; a null or empty array, or an empty first
            // entry, falls back to any type.
            if (acceptTypes != null && acceptTypes.length != 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                chooserIntent.setType(acceptTypes[0]);
            } else {
                chooserIntent.setType("*/*");
            }
            activity.startActivityForResult(chooserIntent, 201);
            return true;
        } catch (Exception e) {
            // Fall back to a pick intent when no content chooser is available
            try {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                if (acceptTypes != null && acceptTypes.length != 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                    pickIntent.setType(acceptTypes[0]);
                } else {
                    pickIntent.setType("*/*");
                }
                activity.startActivityForResult(pickIntent, 201);
                return true;
            } catch (Exception e2) {
                // Returning false after clearing the callback reports that no chooser was opened.
                activity.setFileCallback(null);
                return false;
            }
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView webView, String url) {
        // Only a finish for the URL the view currently shows may cache a colour, so finishes of
        // superseded or redirected loads are ignored.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(webView.getUrl()) && url.equals(webView.getUrl())) {
            updateToolbarColor(webView, true);
        }
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView webView, String title) {
        activity.statusBarController.setHintText(title);
    }

    @Override
    public WebView onCreateWindow(android.webkit.WebView webView) {
        return AppState.getInstance().createWebView();
    }

    @Override
    public void onReceivedTouchIconUrl(android.webkit.WebView webView, final String iconUrl) {
        // The database write is skipped when a home page item matching the page URL already has an
        // image URL that contains the app's package name or equals the new icon URL.
        List tabList = activity.getTabList();
        if (!ListUtils.isEmpty(tabList)) {
            for (HomePageItem item : (List<HomePageItem>) tabList) {
                if (IdMatcher.matches(webView.getUrl(), item.getUrl()) && item.getImageUrl() != null && (item.getImageUrl().contains(activity.getPackageName()) || item.getImageUrl().equals(iconUrl))) {
                    return;
                }
            }
        }
        // Tabs are rebuilt only when at least one row was changed.
        if (BrowserDatabase.getInstance().updateImageUrl(webView.getUrl(), iconUrl) > 0) {
            activity.clearTabs();
        }
    }

    /**
     * Empties the colour cache and posts a FileOpenRequest with args 0 and 113 on the default
     * EventBus.
     */
    public void clearColorCache() {
        colorCache.clear();
        FileOpenRequest event = new FileOpenRequest();
        event.setArgs(0, 113);
        EventBus.getDefault().post(event);
    }

    public void updateToolbarColor(android.webkit.WebView view, boolean isFromPageFinished) {
        // Does nothing unless the auto-adjust toolbar colour preference is on; the config default
        // applies when it is unset.
        if (!PrefsManager.getInstance().getBoolean("key_auto_adjust_toolbars_color", BrowserConfig.getInstance().getDefaults().autoAdjustToolbarsColor)) {
            return;
        }
        // Home pages and plain WebViews are left untouched.
        if (view instanceof CustomWebView && !((CustomWebView) view).isHomePage()) {
            CustomWebView webView = (CustomWebView) view;
            Integer cachedColor = (Integer) colorCache.get(webView.getUrl());
            int color;
            if (cachedColor != null) {
                color = cachedColor.intValue();
            } else {
                // Without a thumbnail there is no colour yet, and the status bar keeps its current
                // colour.
                Bitmap bitmap = webView.getThumbnail();
                if (bitmap == null) {
                    return;
                }
                // The thumbnail's top-left pixel, an ARGB int, is taken as the page colour.
                color = bitmap.getPixel(0, 0);
                // Grey, black, white and transparent pixels are only cached once the page has finished
                if (isFromPageFinished || (color != -10066330 && color != -15592942 && color != 0 && color != -1) && color != -16777216) {
                    colorCache.put(webView.getUrl(), Integer.valueOf(color));
                } else {
                    // Uncached colours are still applied, so the status bar follows the page while
                    // it loads until a cacheable colour arrives.
                    activity.applyStatusBarColor(false, color);
                    return;
                }
            }
            activity.applyStatusBarColor(false, color);
        }
    }
}
