/*
 * Shows the tab manager page for tabs whose isTraceless() is false, filling the inherited tabList
 * and deckView and reporting back to the enclosing TabsFragment. The parent supplies the search
 * keyword and the search visibility, which decide whether the hint view shows, and its closeTabs
 * is the exit path when a tab change asks for it. When TabsFragment switches to this page it may
 * call syncTabsToDeck and then always calls refreshDeck, so the deck is filled before a tab is
 * selected and bound.
 */
package app.bookmark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.webviewlib.CustomWebView;
import com.prisario.stackview.views.DeckChildView;

import net.fast.web.browser.R;

import app.tabmode.TabIdProvider;

import app.browser.ui.AppState;
import app.browser.tabs.DeckTabFragment;

public class DeckTabsFragment extends DeckTabFragment {
    /**
     * Looked up in onViewCreated2 and null before that; refreshIfEmpty skips the visibility step
     * while it is null.
     */
    private View hintView;

    @Override
    public void notifyTabChanged(boolean showEmpty) {
        // getParentFragment() returns null when this fragment is not nested, so the null check
        // lets a standalone instance ignore the call; closeTabs finishes the hosting activity.
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.closeTabs(showEmpty);
        }
    }

    @Override
    public void prepareSelection() {
        // Clears the shared TabIdProvider deck flag, which is the flag TabsFragment reads to
        // choose page 0.
        TabIdProvider.getInstance().setDeckMode(false);
    }

    @Override
    public void showEmptyState() {
        // Rebuilds both lists from the global AppState rather than from webTabs, keeping only tabs
        // with isTraceless() false; for example, four web views with one traceless leave three
        // entries in each list.
        this.tabList.getWebViews().clear();
        this.tabList.getDeckTabs().clear();
        for (int i = 0; i < AppState.getInstance().getWebViewCount(); i++) {
            CustomWebView web = AppState.getInstance().getWebViewAt(i);
            if (!web.isTraceless()) {
                this.tabList.getWebViews().add(web);
                this.tabList.getDeckTabs().add(web);
            }
        }
    }

    @Override
    public void onTabRemoved() {
    }

    public void refreshDeck() {
        // Both fields are set up by the base fragment's view setup, so a call before that has no
        // effect.
        if (webTabs == null || deckView == null) {
            return;
        }
        // When normalWebView is unset, the last deck tab is taken; with an empty deck list it
        // stays unset.
        if (webTabs.normalWebView == null && !tabList.getDeckTabs().isEmpty()) {
            webTabs.normalWebView = (CustomWebView) tabList.getDeckTabs().get(tabList.getDeckTabs().size() - 1);
        }
        if (webTabs.normalWebView == null) {
            return;
        }
        // Selecting first makes getCurrentWebView return the chosen tab, which is then bound to
        // the card view mapped to that tab.
        webTabs.selectTab(webTabs.normalWebView);
        DeckChildView view = (DeckChildView) deckView.getTaskViewMap().get(webTabs.normalWebView);
        bindTabView(webTabs.getCurrentWebView(), view);
    }

    public void syncTabsToDeck() {
        if (deckView == null) {
            return;
        }
        // the deck is rebuilt once after all tabs are added
        this.deckView.batchUpdate = true;
        // Reads from webTabs, not AppState, and appends to the existing lists without clearing
        // them; only tabs with isTraceless() false are kept.
        for (int i = 0; i < webTabs.getTabCount(); ++i) {
            CustomWebView web = webTabs.getWebViewAt(i);
            if (!web.isTraceless()) {
                tabList.getWebViews().add(web);
                tabList.getDeckTabs().add(web);
            }
        }
        deckView.refreshTasks();
        // The flag is cleared only after refreshTasks, so the whole batch of additions falls
        // inside a single rebuild.
        deckView.batchUpdate = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        // A non-empty keyword in the parent means a search is already under way, so the page loads
        // the filtered tabs; otherwise only the empty-state views and the toolbar are updated.
        if (parentFragment != null && !TextUtils.isEmpty(parentFragment.getSearchKeyword())) {
            loadTabs(parentFragment.getSearchKeyword());
        } else {
            refreshIfEmpty();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabs_deck;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated2(view, inflater, savedInstanceState);
        bindTabViews();
        this.hintView = view.findViewById(R.id.hint_view);
    }

    @Override
    public boolean refreshIfEmpty() {
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        if (hintView != null) {
            int count = getTabCount();
            // The hint shows only for an empty result while searching, meaning zero tabs plus
            // either a typed keyword or an open search bar; zero tabs with no search keeps it
            // hidden.
            if (count == 0 && parentFragment != null && (!TextUtils.isEmpty(parentFragment.getSearchKeyword()) || parentFragment.isSearchVisible())) {
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }
        if (parentFragment != null) {
            // Runs even while hintView is still null, so the parent's toolbar follows the current
            // tab count; the base class result is passed back and TabsFragment branches on it.
            parentFragment.updateToolbarVisibility();
        }
        return super.refreshIfEmpty();
    }
}
