/*
 * Screen where the user picks which kinds of browsing data to clear, then clears them after a
 * confirmation. Seven checkboxes each mirror a boolean preference: initView loads them, and
 * tapping a row toggles its box and writes the new state back, so choices persist across visits.
 * The clear button shows a toast instead of acting when nothing is checked. Otherwise it opens a
 * dialog whose positive action runs each checked step in turn: tabs by event, history, search
 * history, cookies, cache, location grants and download tasks.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import org.greenrobot.eventbus.EventBus;

import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;

import app.util.ToastUtil;

import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import app.browser.ui.AppState;

import app.store.BookmarkDatabase;

import app.data.BrowserDatabase;

import app.download.DownloadManager2;

import app.settings.ThemeManager;

import dialog.DialogHelper;

import app.event.FileOpenRequest;

public class ClearDataActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * Each box is assigned in initView and is null before then; its checked state is stored under
     * a matching key, for example cacheBox under clear_cache.
     */
    private AppCompatCheckBox cacheBox;
    private AppCompatCheckBox cookiesBox;
    private AppCompatCheckBox downloadsBox;
    private AppCompatCheckBox locationBox;
    private AppCompatCheckBox openTabsBox;
    private AppCompatCheckBox searchHistoryBox;
    private Toolbar toolbar;
    private TextView titleView;
    private AppCompatCheckBox userHistoryBox;

    /**
     * CookieSyncManager is created before the cookies are removed. Any exception is swallowed, so
     * a failure here is silent and the cleared toast still appears.
     */
    private void clearCookies() {
        try {
            CookieManager instance = CookieManager.getInstance();
            CookieSyncManager.createInstance(this);
            instance.removeAllCookie();
        } catch (Exception unused) {
        }
    }

    private void showClearDialog() {
        // With all seven boxes unchecked, no dialog is shown, only the select-one tip.
        if (!this.openTabsBox.isChecked() && !this.userHistoryBox.isChecked() && !this.searchHistoryBox.isChecked()
                && !this.cookiesBox.isChecked() && !this.cacheBox.isChecked() && !this.locationBox.isChecked()
                && !this.downloadsBox.isChecked()) {
            ToastUtil.show(this, StringRes.selectOneTip);
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(StringRes.dialogTitle);
        builder.message = getString(StringRes.dialogMessage);
        builder.positiveText = getString(StringRes.positiveText);
        builder.negativeText = getString(StringRes.negativeText);
        // Only the positive button gets a listener here, and all the clearing work happens inside
        // it.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Box states are read at the moment of confirmation, and each checked step runs
                // directly in this callback in the order below.
                dialog.dismiss();
                // Event 110 closes the open tabs; the cache is cleared through AppState.
                if (ClearDataActivity.this.openTabsBox.isChecked()) {
                    EventBus.getDefault().post(new FileOpenRequest(110));
                }
                if (ClearDataActivity.this.userHistoryBox.isChecked()) {
                    BookmarkDatabase.getInstance().clearHistory();
                }
                if (ClearDataActivity.this.searchHistoryBox.isChecked()) {
                    BrowserDatabase.getInstance().clearSearchHistory();
                }
                if (ClearDataActivity.this.cookiesBox.isChecked()) {
                    ClearDataActivity.this.clearCookies();
                }
                if (ClearDataActivity.this.cacheBox.isChecked()) {
                    AppState.getInstance().clearCache();
                }
                if (ClearDataActivity.this.locationBox.isChecked()) {
                    // Location clearing covers both the WebView's stored geolocation permissions
                    // and the app's own saved location requests.
                    GeolocationPermissions.getInstance().clearAll();
                    BookmarkDatabase.getInstance().clearRequestLocations();
                }
                if (ClearDataActivity.this.downloadsBox.isChecked()) {
                    DownloadManager2.getInstance().clearTasks();
                }
                // The toast follows every run, whichever steps were selected.
                ToastUtil.show(ClearDataActivity.this, StringRes.clearedTip);
            }
        };
        DialogHelper.show(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityClearData;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        this.titleView = (TextView) findViewById(ViewIds.toolbarTitle);
        // The toolbar's navigation button behaves like the system back key.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearDataActivity.this.onBackPressed();
            }
        });
        this.openTabsBox = (AppCompatCheckBox) findViewById(ViewIds.openTabsCheck);
        this.userHistoryBox = (AppCompatCheckBox) findViewById(ViewIds.userHistoryCheck);
        this.searchHistoryBox = (AppCompatCheckBox) findViewById(ViewIds.searchHistoryCheck);
        this.cookiesBox = (AppCompatCheckBox) findViewById(ViewIds.cookiesCheck);
        this.cacheBox = (AppCompatCheckBox) findViewById(ViewIds.cacheCheck);
        this.locationBox = (AppCompatCheckBox) findViewById(ViewIds.locationCheck);
        this.downloadsBox = (AppCompatCheckBox) findViewById(ViewIds.downloadsCheck);
        // The seven rows and the clear button all share onClick, which dispatches on view id.
        findViewById(ViewIds.openTabsLayout).setOnClickListener(this);
        findViewById(ViewIds.userHistoryLayout).setOnClickListener(this);
        findViewById(ViewIds.searchHistoryLayout).setOnClickListener(this);
        findViewById(ViewIds.cookiesLayout).setOnClickListener(this);
        findViewById(ViewIds.cacheLayout).setOnClickListener(this);
        findViewById(ViewIds.locationLayout).setOnClickListener(this);
        findViewById(ViewIds.downloadsLayout).setOnClickListener(this);
        findViewById(ViewIds.clearButton).setOnClickListener(this);
        // With no saved values, the first five boxes start checked and the location and downloads
        // boxes start unchecked; after any tap, the stored value wins.
        this.openTabsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs", true));
        this.userHistoryBox.setChecked(AppPreferences.getInstance().getBoolean("clear_user_history", true));
        this.searchHistoryBox.setChecked(AppPreferences.getInstance().getBoolean("clear_search_history", true));
        this.cookiesBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cookies", true));
        this.cacheBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cache", true));
        this.locationBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access", false));
        this.downloadsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads", false));
    }

    protected boolean useToolbarTheme() {
        return true;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // Toolbar and title colours both come from ThemeManager, so they follow the current theme.
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        this.titleView.setTextColor(ThemeManager.getInstance().getToolbarColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The open-tabs branch relies on this default key instead of setting one. The clear button
        // and unknown ids return before anything is saved.
        String str = "clear_open_tabs";
        if (id == ViewIds.openTabsLayout) {
            this.openTabsBox.setChecked(!this.openTabsBox.isChecked());
        } else if (id == ViewIds.userHistoryLayout) {
            this.userHistoryBox.setChecked(!this.userHistoryBox.isChecked());
            str = "clear_user_history";
        } else if (id == ViewIds.searchHistoryLayout) {
            this.searchHistoryBox.setChecked(!this.searchHistoryBox.isChecked());
            str = "clear_search_history";
        } else if (id == ViewIds.cookiesLayout) {
            this.cookiesBox.setChecked(!this.cookiesBox.isChecked());
            str = "clear_cookies";
        } else if (id == ViewIds.cacheLayout) {
            this.cacheBox.setChecked(!this.cacheBox.isChecked());
            str = "clear_cache";
        } else if (id == ViewIds.locationLayout) {
            this.locationBox.setChecked(!this.locationBox.isChecked());
            str = "clear_location_access";
        } else if (id == ViewIds.downloadsLayout) {
            this.downloadsBox.setChecked(!this.downloadsBox.isChecked());
            str = "clear_downloads";
        } else if (id == ViewIds.clearButton) {
            showClearDialog();
            return;
        } else {
            return;
        }
        // The chain picks the box that was just toggled, so the key chosen above is written with
        // that box's new state. For example, tapping the cookies row while it is checked unchecks
        // it and stores clear_cookies as false.
        AppPreferences.getInstance().putBoolean2(str, id == ViewIds.openTabsLayout ? this.openTabsBox.isChecked() : id == ViewIds.userHistoryLayout ? this.userHistoryBox.isChecked() : id == ViewIds.searchHistoryLayout ? this.searchHistoryBox.isChecked() : id == ViewIds.cookiesLayout ? this.cookiesBox.isChecked() : id == ViewIds.cacheLayout ? this.cacheBox.isChecked() : id == ViewIds.locationLayout ? this.locationBox.isChecked() : id == ViewIds.downloadsLayout ? this.downloadsBox.isChecked() : false);
    }
}
