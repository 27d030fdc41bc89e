/*
 * Shows a policy page in a WebView below a tappable title bar. The caller passes its
 * PrivacyPolicyConfig through start(), which leaves it in a static field that onCreate reads. The
 * config supplies the status bar look, the title, the colours and the toolbar background. Given
 * the device language and the list of root assets, it also picks the page URL. Tapping the title
 * closes the screen.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import app.util.StatusBarUtils;
import policy.PrivacyPolicyConfig;

/**
 * Shows one policy page (privacy policy, terms) under a title bar, as its PrivacyPolicyConfig
 * says. The config holds a Drawable, so it waits in a static field rather than in the Intent.
 */
public class PrivacyPolicyActivity extends Activity {

    /**
     * Shared by every instance; onCreate reads it but does not clear it, so it holds the last
     * config passed to start().
     */
    private static PrivacyPolicyConfig pendingConfig;

    public static void start(Activity activity, PrivacyPolicyConfig config) {
        pendingConfig = config;
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyPolicyConfig config = pendingConfig;
        // Without a config there is nothing to show, so the activity closes at once.
        if (config == null) {
            finish();
            return;
        }
        StatusBarUtils.setupStatusBar(this, config.isStatusBarLight(), config.getStatusBarColor(), false,
                config.isStatusBarLight(), config.getStatusBarColor());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);

        TextView titleView = new TextView(this);
        // 56dp converted to pixels; at density 2 that is 112 px, with 28 px of side padding.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        int padding = barHeight / 4;
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setText(config.getTitle());
        titleView.setTextColor(config.getTitleColor());
        titleView.setBackground(config.getToolbarBackground());
        titleView.setOnClickListener(v -> finish());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 lets the WebView fill all space below the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String[] assets;
        try {
            // Lists the asset root, presumably so the config can choose a bundled page; a read
            // failure passes null instead.
            assets = getAssets().list("");
        } catch (IOException e) {
            assets = null;
        }
        // Compares only language codes, so any Chinese locale, whatever its region, counts as
        // Chinese.
        boolean chinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
        String page = config.getPageUrl(chinese, assets);
        // When the config gives no URL, the WebView stays blank.
        if (page != null) {
            webView.loadUrl(page);
        }
        // A null title hides the bar, so the page fills the screen.
        titleView.setVisibility(config.getTitle() == null ? View.GONE : View.VISIBLE);
    }
}
