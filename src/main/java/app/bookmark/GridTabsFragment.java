/*
 * Shows the tab manager page for tabs whose isTraceless() is true. It mirrors DeckTabsFragment but
 * has its own empty layout, and closeOnLastTab is cleared at setup. TabsFragment shows it as page
 * 1 while its deckMode flag is on, and calls selectCurrentTab when refreshIfEmpty returns false.
 * After a close-all confirmation, TabsFragment calls showEmptyState and then notifyGridChanged to
 * rebuild this page in place instead of leaving the screen.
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

public class GridTabsFragment extends DeckTabFragment {
    /**
     * Shown when there are no tabs and no search is active; null until onViewCreated2.
     */
    private View emptyView;
    /**
     * Looked up by the hint_view id; it shows for an empty search result and is null until
     * onViewCreated2.
     */
    private View listContainer;

    private void updateEmptyState() {
        if (emptyView != null) {
            // Unlike refreshIfEmpty, this ignores the search state and toggles only emptyView by
            // tab count; for example, 0 tabs gives VISIBLE and 3 tabs gives GONE.
            emptyView.setVisibility(getTabCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void notifyTabChanged(boolean showEmpty) {
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.closeTabs(showEmpty);
        }
    }

    @Override
    public void prepareSelection() {
        // Sets the shared TabIdProvider deck flag, which is the flag TabsFragment reads to choose
        // page 1.
        TabIdProvider.getInstance().setDeckMode(true);
    }

    @Override
    public void showEmptyState() {
        this.tabList.getWebViews().clear();
        this.tabList.getDeckTabs().clear();
        for (int i = 0; i < AppState.getInstance().getWebViewCount(); i++) {
            CustomWebView web = AppState.getInstance().getWebViewAt(i);
            // Keeps only traceless tabs, the reverse of the DeckTabsFragment filter, and reads
            // from AppState, so after a close-all the lists hold whatever traceless tabs AppState
            // still has.
            if (web.isTraceless()) {
                this.tabList.getWebViews().add(web);
                this.tabList.getDeckTabs().add(web);
            }
        }
    }

    @Override
    public void onTabRemoved() {
    }

    public void onRefresh2() {

    }

    public void selectCurrentTab() {
        if (webTabs == null || deckView == null) {
            return;
        }
        // When tracelessWebView is unset, the last deck tab is taken; with an empty deck list it
        // stays unset.
        if (webTabs.tracelessWebView == null && !tabList.getDeckTabs().isEmpty()) {
            webTabs.tracelessWebView = (CustomWebView) tabList.getDeckTabs().get(tabList.getDeckTabs().size() - 1);
        }
        if (webTabs.tracelessWebView == null) {
            return;
        }
        // Selecting first makes getCurrentWebView return tracelessWebView, which is then bound to
        // the card view mapped to that tab.
        webTabs.selectTab(webTabs.tracelessWebView);
        DeckChildView view = (DeckChildView) deckView.getTaskViewMap().get(webTabs.tracelessWebView);
        bindTabView(webTabs.getCurrentWebView(), view);
    }

    public void notifyGridChanged() {
        if (this.adapter != null) {
            // The adapter is told about the changed lists first; then every child view is removed
            // from deckView, and finally emptyView is set from the new tab count.
            this.adapter.notifyDataSetChanged();
        }
        if (this.deckView != null) {
            this.deckView.removeAllViews();
        }
        updateEmptyState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        if (parentFragment != null && !TextUtils.isEmpty(parentFragment.getSearchKeyword())) {
            // A non-empty keyword in the parent means a search is already under way, so the
            // filtered tabs load; otherwise only the empty-state views and the toolbar are
            // updated.
            loadTabs(parentFragment.getSearchKeyword());
        } else {
            refreshIfEmpty();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabs_grid;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated2(view, inflater, savedInstanceState);
        // Cleared right after base setup and before bindTabViews; TabsFragment reads this flag
        // only for the deck page.
        this.closeOnLastTab = false;
        bindTabViews();
        this.emptyView = view.findViewById(R.id.empty_layout);
        this.listContainer = view.findViewById(R.id.hint_view);
    }

    @Override
    public boolean refreshIfEmpty() {
        TabsFragment parentFragment = (TabsFragment) getParentFragment();
        if (emptyView != null && listContainer != null) {
            int count = getTabCount();
            // Three outcomes: 0 tabs with a keyword or open search shows only listContainer; 0
            // tabs with no search shows only emptyView; any tabs hide both.
            if (count == 0) {
                if (parentFragment != null && (!TextUtils.isEmpty(parentFragment.getSearchKeyword()) || parentFragment.isSearchVisible())) {
                    emptyView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                } else {
                    listContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                listContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
        if (parentFragment != null) {
            // Runs even before the views exist, so the parent's toolbar follows the current tab
            // count; the base class result is passed back to TabsFragment.
            parentFragment.updateToolbarVisibility();
        }
        return super.refreshIfEmpty();
    }
}
