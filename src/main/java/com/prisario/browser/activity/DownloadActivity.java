/*
 * Hosts DownloadListFragment in a fragment container and hands it the download progress tag from
 * the launching intent. The fragment is registered under a tag so onBackPressed can find it again.
 * Back first leaves edit mode, then leaves the category view, and only then closes the activity.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import common.AppSettings;
import app.bookmark.DownloadListFragment;
import app.resids.LayoutIds;
import app.resids.ViewIds;

public class DownloadActivity extends WebBaseActivity {

    /**
     * Starts the screen with the tag stored under the key that initView reads back; the tag may be
     * null.
     */
    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("download_progress_tag", tag);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return LayoutIds.activityFragmentContainer;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setFlag(true);
        Bundle args = new Bundle();
        args.putString("download_progress_tag", getIntent().getStringExtra("download_progress_tag"));
        Fragment fragment = new DownloadListFragment();
        fragment.setArguments(args);
        // The tag passed to replace must match the one looked up in onBackPressed, or back would
        // skip the fragment's steps.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, "DownloadStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // This is null when the fragment has not been added yet; back then closes the activity
        // directly.
        DownloadListFragment fragment = (DownloadListFragment) getSupportFragmentManager().findFragmentByTag("DownloadStyleAFragment");
        if (fragment != null) {
            if (fragment.isEditMode()) {
                fragment.exitEditMode();
                return;
            }
            if (fragment.isCategoryVisible()) {
                fragment.updateViewState();
                return;
            }
        }
        super.onBackPressed();
    }

    public void onProgress(int progress) {
    }
}
