package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.WebClientCallback;

/**
 * The chrome client of a tab: keeps the page's title and icons on the tab, forwards the chrome
 * events to the screen's callback, opens the windows pages ask for through it, and shows
 * full-screen video through its CustomViewHandler.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private final CustomWebView webView;
    private final CustomViewHandler customViewHandler;
    private WebClientCallback callback;

    CustomWebChromeClient(Activity activity, CustomWebView webView) {
        this.webView = webView;
        this.customViewHandler = new CustomViewHandler(activity);
    }

    void setCallback(WebClientCallback callback) {
        this.callback = callback;
    }

    public CustomViewHandler getCustomViewHandler() {
        return customViewHandler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (callback != null) {
            callback.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webView.onTitleReceived(title);
        if (callback != null) {
            callback.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        webView.onIconReceived(icon);
        if (callback != null) {
            callback.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        webView.onTouchIconUrlReceived(url);
        if (callback != null) {
            callback.onReceivedTouchIconUrl(view, url);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return callback != null && callback.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    /** The new window is the web view the callback gives (a new tab); without one the page gets none. */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = callback == null ? null : callback.onCreateWindow(view);
        if (newWebView == null) {
            return false;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customViewHandler.show(view, callback);
    }

    @Override
    public void onHideCustomView() {
        customViewHandler.hide();
    }
}
