/*
 * Hosts the offline-files list in one fragment and turns on the offline-mode flag in AppSettings
 * when the view is built. Back first leaves the fragment's selection mode if it is active, and
 * only otherwise closes the screen.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.bookmark.OfflineFilesFragment;

import app.resids.ViewIds;
import app.resids.LayoutIds;

import common.AppSettings;

public class OfflineWebActivity extends WebBaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, OfflineWebActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityOfflineWeb;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setOfflineMode(true);
        // onBackPressed finds the fragment by this tag, so both strings must match.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new OfflineFilesFragment(), "OfflineWebStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        OfflineFilesFragment fragment = (OfflineFilesFragment) getSupportFragmentManager().findFragmentByTag("OfflineWebStyleAFragment");
        // A missing fragment falls through to the default back handling.
        if (fragment != null && fragment.isSelectMode()) {
            fragment.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }
}
