/*
 * Shows the browser's open tabs either as a swipeable card deck or in a RecyclerView as a vertical
 * list or a two-column grid. The choice comes from the saved "key_tab_view_as" preference. Both
 * views read tabList.getRecentWebViews(); loadTabs refills that list from a TabFilter search.
 * Closing and selecting tabs go through webTabs, the shared WebTabManager. onViewCreated2 must run
 * first, because it fetches the shared managers, finds both views and sets the layout mode that
 * later calls rely on. Subclasses supply the empty state, the tab-changed notice and the
 * preparation before a selection.
 */
package app.browser.tabs;

import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabManager;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import app.resids.ColorIds;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;

import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.browser.ui.AppState;
import app.browser.ui.TabFilter;
import app.browser.ui.TabInfo;
import app.list.WebViewListAdapter;
import app.settings.ThemeManager;
import thumbnail.ThumbnailCache;

import homepage.WebViewList;

import decoration.SpacingItemDecoration;

import app.listener.ItemClickListener;

import app.util.DelayedExecutor;
import app.util.DensityUtils;
import app.util.ListUtils;

import app.tabmode.TabIdProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DeckTabFragment extends BaseFragment implements ItemClickListener {

    // View modes: 0 = list, 1 = deck, 2 = grid
    public static final int DEFAULT_VIEW_MODE = !DeviceUtils.isTablet() ? 1 : 0;

    /**
     * getRecentWebViews is the list on screen and the one loadTabs refills; refreshIfEmpty and
     * removeTab's last-tab check test getWebViews instead.
     */
    protected final WebViewList tabList = new WebViewList();
    protected final ArrayList cachedTabs = new ArrayList();
    protected TabInfo tabModel;
    protected WebTabManager webTabs;
    protected DeckView deckView;
    protected RecyclerView recyclerView;
    /**
     * Card corner radius in pixels, 5dp converted in onViewCreated2 and read each time a card
     * outline is computed.
     */
    protected float cornerRadius;
    /**
     * While false, refreshChildThumbnail binds titles but sets no thumbnails; onShown turns it on,
     * and bindTabViews turns it off unless there are no tabs.
     */
    protected boolean captureThumbnails = false;
    /**
     * When true, closing the last tab in getWebViews tells closeTab whether it is the current id
     * and sends notifyTabChanged(false).
     */
    public boolean closeOnLastTab = true;
    /**
     * Set from preferences in updateLayoutMode; modes 0 and 2 use recyclerView and adapter, mode 1
     * uses deckView.
     */
    protected int viewMode = 0;
    protected WebViewListAdapter adapter;
    private SpacingItemDecoration spacingDecoration;
    private TabFilter dataLoader;
    /**
     * Connects the deck to this fragment. The deck reads its cards from getRecentWebViews and
     * reports binds, readiness, clicks and swipes back here.
     */
    protected final DeckView.Callback deckCallback = new DeckView.Callback() {
        @Override
        public void onDeckIdle() {

        }

        @Override
        public void onChildBound(DeckChildView child, Object tab) {
            onTabChildBound(child, (CustomWebView) tab);
        }

        @Override
        public ArrayList getData() {
            return tabList.getRecentWebViews();
        }

        @Override
        public void onChildReady(WeakReference childRef, Object tab) {
            refreshChildThumbnail(childRef, (CustomWebView) tab);
        }

        public void onTabChildBound(DeckChildView child, CustomWebView tab) {

        }

        @Override
        public void onChildClicked(Object tab) {
            selectTab((CustomWebView) tab);
        }

        @Override
        public void onChildDismissed(Object tab, int index) {
            removeTabAt((CustomWebView) tab, index);
        }

        public void removeTabAt(CustomWebView tab, int index) {
            // Captured before removal, so the check below compares against the tab that was
            // current when the card was swiped.
            CustomWebView currentTab = webTabs.getCurrentWebView();
            removeTab(tab);
            deckView.notifyDataChanged();

            // With no tabs left there is nothing to select or rebind.
            if (ListUtils.size(tabList.getRecentWebViews()) == 0) {
                return;
            }
            // When the current tab was swiped away, the tab that moved into its index is selected,
            // or the new last tab if it was at the end. For example, swiping index 2 of 3 leaves 2
            // tabs, index equals the size, and index 1 is selected.
            if (tab.equals(currentTab)) {
                if (index == tabList.getRecentWebViews().size()) {
                    webTabs.selectTab((CustomWebView) tabList.getRecentWebViews().get(index - 1));
                } else {
                    webTabs.selectTab((CustomWebView) tabList.getRecentWebViews().get(index));
                }
            }
            // The current card is rebound so its title colour marks the newly selected tab.
            DeckChildView child = getCurrentChildView();
            if (child != null) {
                bindTabView(webTabs.getCurrentWebView(), child);
            }
        }

        public void selectTab(CustomWebView tab) {
            // prepareSelection runs before the switch and notifyTabChanged(true) after it; both
            // are subclass hooks.
            prepareSelection();
            webTabs.selectTab(tab);
            notifyTabChanged(true);
        }

        public void refreshChildThumbnail(WeakReference childRef, CustomWebView tab) {
            DeckChildView child = (DeckChildView) childRef.get();
            bindTabView(tab, child);
            // The title is bound even while thumbnails are off. The card may already be gone from
            // the weak reference, and bindTabView returns early on a null card.
            if (captureThumbnails && child != null) {
                Bitmap bitmap = ThumbnailCache.getInstance().getThumbnailFor(tabModel, tab);
                child.setThumbnail(tab, bitmap);
            }
        }
    };
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            DeckChildView child = getCurrentChildView();
            // Forces the current card back to the deck's full size whenever its width no longer
            // matches the deck after a layout change.
            if (child != null && child.getWidth() != deckView.getWidth()) {
                child.measure(deckView.getWidth(), deckView.getHeight());
                child.layout(0, 0, deckView.getWidth(), deckView.getHeight());
            }
        }
    };

    private void removeTab(CustomWebView tab) {

        tabList.removeWebView(tab);
        // Closing the last tab with closeOnLastTab set tells closeTab whether it held the current
        // id and reports the change. Otherwise the tab closes with false, and the empty state is
        // checked once the shown list runs out.
        if (ListUtils.size(tabList.getWebViews()) == 0 && closeOnLastTab) {
            webTabs.closeTab(tab, tab.getTabId() == TabIdProvider.getInstance().getCurrentId());
            notifyTabChanged(false);
        } else {
            webTabs.closeTab(tab, false);
            if (ListUtils.size(tabList.getRecentWebViews()) == 0) {
                refreshIfEmpty();
            }
        }
    }

    public DeckChildView getCurrentChildView() {
        // Cards are looked up by tab in the deck's map; this is null when the current tab has no
        // card.
        return (DeckChildView) deckView.getTaskViewMap().get(webTabs.getCurrentWebView());
    }

    public abstract void onTabRemoved();

    public WebViewList getTabList() {
        return tabList;
    }

    public int getTabCount() {
        return ListUtils.size(tabList.getRecentWebViews());
    }

    public boolean isAllViewsOpaque() {
        HashMap views = deckView.getTaskViewMap();
        Iterator<CustomWebView> iterator = tabList.getRecentWebViews().iterator();
        while (iterator.hasNext()) {
            CustomWebView tab = iterator.next();
            DeckChildView child = (DeckChildView) views.get(tab);
            // Tabs without a card are skipped, so the result is also true when no cards exist at
            // all.
            if (child != null) {
                float alpha = child.getAlpha();
                if (alpha != 1.0f) {
                    return false;
                }
            }
        }
        return true;
    }

    public abstract void notifyTabChanged(boolean current);

    public abstract void prepareSelection();

    public void bindTabViews() {
        // Thumbnails stay off while loading starts. With no tabs they are turned on and the method
        // returns at once.
        captureThumbnails = false;
        deckView.setCallback(deckCallback);
        if (ListUtils.size(tabList.getRecentWebViews()) == 0) {
            captureThumbnails = true;
            return;
        }
        for (int i = 0; i < tabList.getRecentWebViews().size(); i++) {
            // One thumbnail load starts per tab, and only the last carries true; with 3 tabs, only
            // index 2 does.
            ThumbnailCache.getInstance().loadThumbnail(this, (CustomWebView) tabList.getRecentWebViews().get(i), i == tabList.getRecentWebViews().size() - 1);
        }
    }

    public void bindTabView(CustomWebView tab, DeckChildView child) {
        if (tab == null || child == null) {
            return;
        }
        String title = tab.getTitle();
        if (TextUtils.isEmpty(title)) {
            // A null or empty page title falls back to the default tab title string.
            title = context.getString(StringRes.defaultTabTitle);
        }
        int minorTextColor = ThemeManager.getInstance().getMinorTextColor();
        child.bind(tab, null, title,
                tab.equals(webTabs.getCurrentWebView()) ? context.getResources().getColor(ColorIds.currentTabTitle) : minorTextColor);
        // The card's first child is clipped to a rounded rectangle sized to the view at the time
        // the outline is computed.
        child.getChildAt(0).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DeckTabFragment.this.cornerRadius);
            }
        });
        child.getChildAt(0).setClipToOutline(true);
    }

    public void onShown() {
        // Turns thumbnails on, then refreshes whichever view is active. In deck mode each existing
        // card gets its cached thumbnail; in list or grid mode the adapter redraws.
        captureThumbnails = true;
        if (viewMode == 1) {
            HashMap views = deckView.getTaskViewMap();
            if (views != null && views.size() != 0) {
                Iterator<CustomWebView> iterator = tabList.getRecentWebViews().iterator();
                while (iterator.hasNext()) {
                    CustomWebView tab = iterator.next();
                    DeckChildView child = (DeckChildView) views.get(tab);
                    if (child != null) {
                        child.setThumbnail(tab, ThumbnailCache.getInstance().getThumbnailFor(tabModel, tab));
                    }
                }
            }
        } else if (viewMode == 0) {
            adapter.notifyDataSetChanged();
        } else if (viewMode == 2) {
            adapter.notifyDataSetChanged();
        }
        // The scroll to the current tab is posted 100 ms later through DelayedExecutor rather than
        // run now.
        DelayedExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToCurrentTab();
            }
        }, 100L);
    }

    public void scrollToCurrentTab() {
        if (viewMode == 0) {
            recyclerView.scrollToPosition(getCurrentIndex());
        } else if (viewMode == 2) {
            recyclerView.scrollToPosition(getCurrentIndex());
        } else if (viewMode == 1) {
            deckView.scrollToChild(getCurrentIndex());
        }
    }

    /**
     * Compares tabs by identity. When the current tab is not in the list, the last index is
     * returned, which is -1 for an empty list.
     */
    public int getCurrentIndex() {
        for (int i = 0; i < tabList.getRecentWebViews().size(); i++) {
            CustomWebView tab = (CustomWebView) tabList.getRecentWebViews().get(i);
            if (tab == webTabs.getCurrentWebView()) {
                return i;
            }
        }
        return tabList.getRecentWebViews().size() - 1;
    }

    public void loadTabs(String query) {
        ArrayList arrayList = dataLoader.searchTabs(query);
        // A null search result leaves the shown list untouched and only checks for the empty
        // state.
        if (arrayList == null) {
            refreshIfEmpty();
            return;
        }
        int size = arrayList.size();
        // The shown list is cleared and refilled in place rather than replaced by a new list
        // object.
        tabList.getRecentWebViews().clear();
        tabList.getRecentWebViews().addAll(arrayList);
        if (viewMode == 1) {
            if (size == 0) {
                // In deck mode an empty result hides the deck, and a non-empty one shows it and
                // reloads its cards.
                deckView.setVisibility(View.INVISIBLE);
            } else {
                deckView.setVisibility(View.VISIBLE);
                deckView.notifyDataChanged();
            }
        } else if (viewMode == 0) {
            adapter.notifyDataSetChanged();
        } else if (viewMode == 2) {
            adapter.notifyDataSetChanged();
        }
        refreshIfEmpty();
    }

    /**
     * The empty state depends on getWebViews, not the shown list, so a search that matches nothing
     * does not by itself show it. Returns true when that list is empty.
     */
    public boolean refreshIfEmpty() {
        int size = ListUtils.size(tabList.getWebViews());
        if (size == 0) {
            showEmptyState();
        }
        return size == 0;
    }

    public abstract void showEmptyState();

    public void updateLayoutMode() {
        if (deckView == null || recyclerView == null) {
            return;
        }
        // A value other than 0, 1 or 2 matches no branch and leaves both views as they were.
        viewMode = AppPreferences.getInstance().getInt("key_tab_view_as", DEFAULT_VIEW_MODE);
        if (viewMode == 0 || viewMode == 2) {
            recyclerView.setVisibility(View.VISIBLE);
            deckView.setVisibility(View.GONE);
            recyclerView.removeAllViews();

            // The count is read once and index 0 is removed that many times, because each removal
            // shifts the remaining decorations down.
            int decorationCount = recyclerView.getItemDecorationCount();
            for (int i = 0; i < decorationCount; i++) {
                recyclerView.removeItemDecorationAt(0);
            }

            if (viewMode == 2) {
                // The spacing decoration, 2 columns with 16dp spacing, is made once and reused on
                // later switches to grid mode.
                if (spacingDecoration == null) {
                    spacingDecoration = new SpacingItemDecoration(2, DensityUtils.dp2px(context, 16.0f));
                }
                recyclerView.addItemDecoration(spacingDecoration);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }

            // Each switch builds a new adapter over the shown list, carrying the current mode and
            // this fragment as click listener.
            adapter = new WebViewListAdapter(tabList.getRecentWebViews(), context, webTabs);
            adapter.setViewMode(viewMode);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else if (viewMode == 1) {
            recyclerView.setVisibility(View.GONE);
            deckView.setVisibility(View.VISIBLE);
        }
    }

    /** Redraws the page in the saved view mode, for example after the view mode dialog. */
    public void refreshContent() {
        if (deckView == null || recyclerView == null) {
            return;
        }
        updateLayoutMode();
        // Deck mode needs an explicit data notice here, while list and grid got a fresh adapter in
        // updateLayoutMode.
        if (viewMode == 1) {
            deckView.notifyDataChanged();
        }
        onShown();
    }

    /** Called when this page has become the shown one: its tabs are read again and redrawn. */
    public void onModeSwitched() {
        // showEmptyState runs unconditionally before the redraw; refreshIfEmpty calls it again
        // only when the full tab list is empty.
        showEmptyState();
        refreshContent();
        refreshIfEmpty();
    }


    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Clicks are ignored while an item animation runs, so a click cannot act on a position
        // that is still moving.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator().isRunning()) {
            return;
        }
        if (view.getId() == ViewIds.closeTab) {
            CustomWebView currentTab = webTabs.getCurrentWebView();
            CustomWebView tab = (CustomWebView) tabList.getRecentWebViews().get(position);
            removeTab(tab);

            boolean tabsEmpty = ListUtils.size(tabList.getRecentWebViews()) == 0;
            // In grid mode the final removal refreshes the cell in place instead of animating it
            // away.
            if (tabsEmpty && viewMode == 2) {
                adapter.notifyItemChanged(position);
            } else {
                adapter.notifyItemRemoved(position);
            }
            if (tabsEmpty) {
                return;
            }
            // If the closed tab was current, the tab now at its position is selected, or the
            // previous one if it was last. For example, 4 items become 3, and position 3 equals
            // the count and becomes 2.
            if (tab.equals(currentTab) && adapter.getItemCount() > 0) {
                if (position == adapter.getItemCount()) {
                    position--;
                }
                webTabs.selectTab((CustomWebView) tabList.getRecentWebViews().get(position));
                adapter.notifyItemChanged(position);
            }
            onTabRemoved();
        } else {
            // Unlike the deck path, notifyTabChanged runs here before the tab is selected.
            prepareSelection();
            notifyTabChanged(true);
            CustomWebView tab = (CustomWebView) tabList.getRecentWebViews().get(position);
            webTabs.selectTab(tab);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (deckView != null) {
            deckView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.tabsFragment;
    }

    @Override
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        webTabs = AppState.getInstance().getWebTabManager();
        tabModel = AppState.getInstance().getTabInfo();
        if (webTabs == null || tabModel == null) {
            // throw null raises a NullPointerException, so the page stops at once when the shared
            // managers or either view are missing.
            throw null;
        }
        showEmptyState();
        deckView = (DeckView) rootView.findViewById(ViewIds.deckView);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
        if (deckView == null || recyclerView == null) {
            throw null;
        }
        cornerRadius = BrowserUtils2.dpToPx(context, 5.0F);
        // The deck takes the night-mode flag only here, when the view is created.
        deckView.nightMode = ThemeManager.getInstance().isNightMode();
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Removals animate for 100 ms, during which onItemClick ignores clicks.
        itemAnimator.setRemoveDuration(100L);
        recyclerView.setItemAnimator(itemAnimator);
        updateLayoutMode();
        // The tab filter is made only the first time and then kept for as long as the fragment
        // lives.
        if (dataLoader == null) {
            dataLoader = new TabFilter(this, context);
        }
    }




}
