/*
 * Hosts HistoryFragment in the shared fragment container layout and routes back presses to that
 * fragment first, found by the same tag used when it was added.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import common.AppSettings;
import app.bookmark.HistoryFragment;
import app.resids.LayoutIds;
import app.resids.ViewIds;

public class HistoryActivity extends WebBaseActivity {

    /**
     * Starts the screen without extras; initView needs none.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityFragmentContainer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setFlag(true);
        // replace swaps out whatever fragment the container holds, so only one history fragment
        // sits there. Its tag must match the lookup in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new HistoryFragment(), "HistoryStyleAFragment").commit();
    }

    /**
     * Back first leaves edit mode, then closes the history search while it is shown (through
     * updateEmptyState), and only then closes the screen.
     */
    @Override
    public void onBackPressed() {
        // This is null before the transaction commits; back then simply closes the screen.
        HistoryFragment fragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        if (fragment != null) {
            if (fragment.isEditMode()) {
                fragment.exitEditMode();
                return;
            }
            if (fragment.isSearchShown()) {
                fragment.updateEmptyState();
                return;
            }
        }
        super.onBackPressed();
    }
}
