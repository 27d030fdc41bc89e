package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows the full-screen view a page asks for (a video played full screen) over the whole
 * activity, and takes it away again when the page or the user ends full screen.
 */
public class CustomViewHandler {

    private final Activity activity;
    private View customView;
    private WebChromeClient.CustomViewCallback callback;
    private int savedSystemUiVisibility;

    public CustomViewHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return customView != null;
    }

    /** Puts view over the activity's content; a view already shown is ended first. */
    public void show(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            hide();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        customView = view;
        this.callback = callback;
        view.setBackgroundColor(Color.BLACK);
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        savedSystemUiVisibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Removes the full-screen view and tells the page that full screen has ended. */
    public void hide() {
        if (customView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(customView);
        decor.setSystemUiVisibility(savedSystemUiVisibility);
        customView = null;
        WebChromeClient.CustomViewCallback endedCallback = callback;
        callback = null;
        if (endedCallback != null) {
            endedCallback.onCustomViewHidden();
        }
    }
}
