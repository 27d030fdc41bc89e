package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page-load events of a tab, forwarded by its web view client.
 */
public interface WebViewCallback {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
