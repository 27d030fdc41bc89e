package app.webview;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome events of a tab (title, icon, progress, file chooser, new windows), forwarded by its
 * chrome client.
 */
public interface WebClientCallback {

    void onReceivedIcon(WebView webView, Bitmap icon);

    void onProgressChanged(WebView webView, int progress);

    boolean onShowFileChooser(ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams);

    void onReceivedTitle(WebView webView, String title);

    /** Returns the web view that a window opened by the page loads in, or null to refuse it. */
    WebView onCreateWindow(WebView webView);

    void onReceivedTouchIconUrl(WebView webView, String iconUrl);
}
