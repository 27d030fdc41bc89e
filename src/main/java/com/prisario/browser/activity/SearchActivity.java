/*
 * Hosts SearchFragment in a plain fragment container and passes it the voice-start flag from the
 * launch intent. Back first leaves label editing in the fragment, and only otherwise closes the
 * screen. When the screen is destroyed, the current tab's web view is activated again.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.bookmark.SearchFragment;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.browser.ui.AppState;
import app.browser.ui.TabInfo;

public class SearchActivity extends WebBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * The extra key here must match the key read in initView.
     */
    public static void startWithVoiceRecognition(Context context, boolean speakOnStart) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("auto_start_voice_recognition", speakOnStart);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityFragmentContainer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing intent or a missing extra both mean that voice recognition does not start.
        boolean autoStartVoice = getIntent() != null && getIntent().getBooleanExtra("auto_start_voice_recognition", false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        ViewIds.fragmentContainer,
                        SearchFragment.newInstance(autoStartVoice),
                        "SearchFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The lookup tag must match the tag used in initView, or back always closes the screen.
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("SearchFragment");
        // The resumed check makes back during a transition close the screen instead of ending
        // label editing.
        if (fragment != null && fragment.isResumed() && fragment.isLabelsEditable()) {
            fragment.disableEditing();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TabInfo currentTab = AppState.getInstance().getCurrentTab();
        // The current tab's web view takes the focus back; nothing happens when there is no tab.
        if (currentTab != null) {
            currentTab.getWebView().activate();
        }
    }
}
