package web;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.webviewlib.ImageActionHandler;
import com.prisario.browser.activity.MainActivity;

import app.util.KeyboardUtils;

/**
 * The main screen's part in a long press on a page: told just before the menu for the pressed
 * link or image opens, it puts away the keyboard so the menu is not covered.
 */
public class WebViewListener implements ImageActionHandler.HitTestListener {

    private final MainActivity activity;

    public WebViewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHitTest(int type, String url, Bundle data, WebView.HitTestResult result) {
        KeyboardUtils.hideKeyboard(null, activity);
    }
}
