/*
 * Screen that hosts the bookmark list and routes the back key through its layers. initView puts
 * the list fragment into the container. onBackPressed first removes any folder-tree or new-folder
 * fragment through handleFragmentBack. Next it leaves the list's check mode, handles its action
 * mode, or steps back while the top of the shared BaseTabFragment.backStack is not -1, and only
 * otherwise lets the activity close. Activity results are forwarded to the backup and import
 * handlers.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.bookmark.BookmarkFolderTreeFragment;
import app.bookmark.BookmarkListFragment;
import app.bookmark.BookmarkNewFolderFragment;

import app.browser.DocumentIntents;
import app.browser.FragmentTransactions;

import app.browser.tabs.BaseFragment;
import app.browser.tabs.BaseTabFragment;

import app.resids.AnimIds;
import app.resids.LayoutIds;
import app.resids.ViewIds;

public class BookmarkActivity extends WebBaseActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, BookmarkActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityFragmentContainer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // savedInstanceState is not checked, so each call puts a new list fragment in the
        // container under BookmarkListFragment.TAG, the tag onBackPressed looks up.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new BookmarkListFragment(), BookmarkListFragment.TAG).commit();
    }

    // Removes the topmost folder dialog fragment, if one is shown.
    public boolean handleFragmentBack() {
        // Tags are tried in a fixed order, so when several are present only the first one found is
        // removed per back press.
        BaseFragment fragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (fragment == null) {
            fragment = (BookmarkNewFolderFragment) getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment");
            if (fragment == null) {
                fragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
                if (fragment == null) {
                    return false;
                }
            }
        }
        FragmentTransactions.removeFragment(this, fragment, AnimIds.fragmentEnter, AnimIds.fragmentExit);
        // Returning true tells onBackPressed the press is consumed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the backup and the import handler, with its request code
        // passed along.
        DocumentIntents.handleBackupResult(this, requestCode, resultCode, data);
        DocumentIntents.handleImportResult(this, requestCode, resultCode, data);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        if (handleFragmentBack()) {
            return;
        }
        BookmarkListFragment listFragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentByTag(BookmarkListFragment.TAG);
        if (listFragment != null) {
            if (listFragment.isCheckMode()) {
                listFragment.exitCheckMode();
                return;
            }
            if (listFragment.isActionModeActive()) {
                listFragment.updateEmptyView();
                return;
            }
            // The stack is static and shared; only its top value is read here, nothing is popped.
            if (((Integer) BaseTabFragment.backStack.peek()).intValue() != -1) {
                listFragment.goBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
