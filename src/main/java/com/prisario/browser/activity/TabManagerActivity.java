/*
 * Hosts TabsFragment as the tab manager screen and sets the status bar colour from the incognito
 * and night-mode state. The colour is set again after every theme change. Back is handled in
 * steps: the fragment's search is closed first, an empty tab list leads to an exit confirmation,
 * and only otherwise does the screen close.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.BrowserUtils2;
import app.bookmark.TabsFragment;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import common.AppSettings;
import app.tabmode.TabIdProvider;
import app.settings.ThemeManager;
import app.browser.ui.AppState;
import app.util.StatusBarUtils;

public class TabManagerActivity extends WebBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TabManagerActivity.class));
    }

    /**
     * Incognito decides first and ignores night mode; both branches turn off the light status-bar
     * style.
     */
    public void updateStatusBar() {
        if (TabIdProvider.getInstance().isIncognito()) {
            StatusBarUtils.setLightStatusBar(this, false);
            StatusBarUtils.setStatusBarColor(this, 0xff27253b, false);
        } else {
            boolean nightMode = ThemeManager.getInstance().isNightMode();
            StatusBarUtils.setLightStatusBar(this, false);
            StatusBarUtils.setStatusBarColor(this, nightMode ? 0xff242527 : 0xff504f50, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityFragmentContainer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        ViewIds.fragmentContainer,
                        new TabsFragment(),
                        "TabManagerFragment")
                .commit();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        updateStatusBar();
    }

    /**
     * After confirmation, all tabs are closed, exit data is cleared, and then the defaults are set
     * up again, in that order.
     */
    public void confirmExit() {
        AppSettings.confirm(this, new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().closeAllTabs();
                BrowserUtils2.clearDataOnExit(TabManagerActivity.this);
                App.initDefaults();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The tag must match the tag used in initView, or the fragment-specific back steps are
        // skipped.
        TabsFragment fragment = (TabsFragment) this.getSupportFragmentManager().findFragmentByTag("TabManagerFragment");
        if (fragment != null) {
            // When hideSearch returns true, back handling stops here.
            if (fragment.hideSearch()) {
                return;
            }
            // With no tabs left, back asks to exit the browser instead of just closing this
            // screen.
            if (fragment.getCurrentTabCount() == 0) {
                confirmExit();
                return;
            }
        }

        super.onBackPressed();
    }
}
