/*
 * Keeps the URLs of normal, non-traceless tabs in a private SharedPreferences file so a fresh
 * start can reopen them, gated by the "prisario_restore_trace_web" preference. saveTraceTabs
 * writes a count plus one indexed URL key per tab, and restoreTraceTabs reads them back through
 * WebTabManager.openUrlWithTrace. WebTabManager clears both stores after construction and on
 * resume, so saved URLs last only until then.
 */
package com.android.webviewlib;

import android.content.Context;
import android.content.SharedPreferences;

import config.BrowserConfig;
import app.store.PrefsManager;

/**
 * Persists and restores normal-mode WebView trace pages.
 */
public class WebTraceStore {

    private static final String PREF_WEB_TRACE_STATE = "web_trace_state";
    private static final String PREF_WEB_TRACELESS_STATE = "web_traceless_state";
    private static final String KEY_WEB_RESTORE_SIZE = "key_web_restore_size";
    private static final String KEY_WEB_RESTORE_URL_PREFIX = "key_web_restore_url_";

    private SharedPreferences normalPrefs;
    private SharedPreferences tracelessPrefs;

    WebTraceStore(Context context) {
        normalPrefs = context.getSharedPreferences(PREF_WEB_TRACE_STATE, Context.MODE_PRIVATE);
        tracelessPrefs = context.getSharedPreferences(PREF_WEB_TRACELESS_STATE, Context.MODE_PRIVATE);
    }

    public void clearTracelessState() {
        tracelessPrefs.edit().clear().apply();
    }

    public void clearTraceState() {
        normalPrefs.edit().clear().apply();
    }

    public void restoreTraceTabs(WebTabManager webTabManager) {
        if (!PrefsManager.getInstance().getBoolean("prisario_restore_trace_web",
                BrowserConfig.getInstance().getDefaults().restoreTraceWeb)) {
            // With the feature off, leftover URLs are wiped so a later re-enable cannot reopen
            // them.
            clearTraceState();
            return;
        }

        int size = normalPrefs.getInt(KEY_WEB_RESTORE_SIZE, 0);
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            // The "invalid" default marks a missing key, and that index is skipped.
            String url = normalPrefs.getString(KEY_WEB_RESTORE_URL_PREFIX + i, "invalid");
            if (!"invalid".equals(url)) {
                // 第一个 URL 直接在当前 Tab 打开；后续 URL 会自动新建 Tab。
                webTabManager.openUrlWithTrace(url, i != 0, false);
            }
        }
    }

    public void saveTraceTabs(WebTabManager webTabManager) {
        if (!PrefsManager.getInstance().getBoolean("prisario_restore_trace_web",
                BrowserConfig.getInstance().getDefaults().restoreTraceWeb)) {
            return;
        }

        // Old keys are not cleared, but restore reads only indexes below the saved size, so stale
        // higher keys are ignored.
        SharedPreferences.Editor editor = normalPrefs.edit();
        // Counts only saved tabs so keys stay contiguous. For example, tabs [home, traceless A, B]
        // store only B under index 0, with size 1.
        int normalTabIndex = 0;
        for (int i = 0; i < webTabManager.getTabCount(); i++) {
            CustomWebView webView = webTabManager.getWebViewAt(i);
            if (webView != null
                    && !"file:///android_asset/home/home_page.html".equals(webView.getUrl())
                    && !webView.isTracelessMode()) {
                editor.putString(KEY_WEB_RESTORE_URL_PREFIX + normalTabIndex, webView.getUrl());
                normalTabIndex++;
            }
        }
        editor.putInt(KEY_WEB_RESTORE_SIZE, normalTabIndex);
        editor.apply();
    }
}
