/*
 * Hosts the tab manager screen. A pager that cannot be swiped holds a DeckTabsFragment at index 0
 * and a GridTabsFragment at index 1, and a toolbar flipper swaps between buttons and a search
 * field; further buttons add a tab, close all tabs and switch mode. The deckMode field, mirrored
 * in the shared TabIdProvider, picks the page in applyMode, which also themes the screen and
 * refreshes both pages. Child pages call back into closeTabs, getSearchKeyword, isSearchVisible
 * and updateToolbarVisibility. TabHandler runs delayed work on this fragment through a weak
 * reference: rebuilding pages after rotation, and two message kinds that leave private mode and
 * close the screen.
 */
package app.bookmark;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.prisario.browser.activity.TabManagerActivity;
import com.prisario.browser.view.CustomViewPager;

import net.fast.web.browser.R;

import app.list.PagerFragmentAdapter;

import app.dialog2.ViewModeDialog;

import app.browser.tabs.BaseFragment;
import app.browser.tabs.DeckTabFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.DelayedExecutor;
import app.util.KeyboardUtils;
import app.util.ColorStateUtil;
import app.util.DisplayUtils;

import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import app.browser.ui.AppState;
import app.settings.ThemeManager;
import thumbnail.ThumbnailCache;
import app.tabmode.TabIdProvider;
import dialog.DialogHelper;

public class TabsFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, TextView.OnEditorActionListener {
    /**
     * Carries messages 0, 1 and 2; message 1 is removed on close, mode taps and menu taps, and
     * message 0 is removed before it is posted again.
     */
    private final TabHandler handler = new TabHandler(this);
    @SuppressWarnings("rawtypes")
    private ArrayList fragments;
    private PagerFragmentAdapter pagerAdapter;
    /**
     * Kept so that closeTabs can dismiss a close-all confirmation that is still showing.
     */
    private DialogHelper dialog;
    /**
     * Created on first run in onViewCreated2 or on the first menu tap, then reused.
     */
    private ViewModeDialog tabMenu;
    /**
     * Null until the first edit; TextUtils.isEmpty treats null and an empty string alike, so both
     * mean no search.
     */
    private String searchKeyword;
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit refilters only the page now shown, and the clear button appears only while
            // the text is non-empty.
            searchKeyword = s.toString();
            clearSearchButton.setVisibility(TextUtils.isEmpty(searchKeyword) ? View.GONE : View.VISIBLE);
            DeckTabFragment currentFragment = (DeckTabFragment) getPageFragment(viewPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.loadTabs(searchKeyword);
            }
        }
    };

    private Toolbar toolbar;
    private ViewFlipper searchFlipper;
    private AppCompatEditText searchInput;
    private ImageView clearSearchButton;
    private View contentView;
    private CustomViewPager viewPager;
    private TextView modeSwitchLabel;
    private AppCompatImageView menuButton;

    protected boolean landscape;

    private void showSearch() {
        // Flipper child 1 is the search field and child 0 the buttons; the early return stops
        // repeated taps from reloading the page and reposting the keyboard task.
        if (searchFlipper.getDisplayedChild() == 1) {
            return;
        }
        searchFlipper.setDisplayedChild(1);
        updateContentVisibility();
        DeckTabFragment currentFragment = (DeckTabFragment) getPageFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            // A keyword still in the field is applied again when search reopens; an empty one
            // leaves the page as it is.
            if (!TextUtils.isEmpty(searchKeyword)) {
                currentFragment.loadTabs(searchKeyword);
            }
            // The keyboard is requested 200 ms after the flipper switch, and only when a current
            // page was found.
            DelayedExecutor.getInstance().postDelayed(this::showKeyboard, 200);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(searchInput, context);
    }

    private void tintButton(AppCompatImageView button, int color) {
        // Builds a tint list with the single state set ColorStateUtil.enabledState mapped to the
        // given color.
        ImageViewCompat.setImageTintList(button, new ColorStateList(
                new int[][]{ColorStateUtil.enabledState},
                new int[]{color}));
    }

    private void setThemeBackground(View view) {
        // Deck mode, as read from TabIdProvider, gets one fixed color whatever the night mode;
        // otherwise the color depends on ThemeManager's night mode.
        view.setBackgroundColor(TabIdProvider.getInstance().isDeckMode() ?
                0xFF27253B : (ThemeManager.getInstance().isNightMode() ? 0xFF242527 : 0xFF504F50));
    }

    private void updateContentVisibility() {
        // INVISIBLE rather than GONE, so the pager keeps its layout space while the search field
        // shows.
        contentView.setVisibility(searchFlipper.getDisplayedChild() == 0 ?
                View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True selects page 1 (grid) and false selects page 0 (deck); the mode tap writes it to
     * TabIdProvider before applyMode runs.
     */
    private boolean deckMode;

    private void applyMode() {
        // setThemeBackground inside refresh reads TabIdProvider, so the provider flag must already
        // match deckMode; both callers set it beforehand.
        refresh();
        if (deckMode) {
            modeSwitchLabel.setBackgroundResource(R.drawable.bg_tab_mode);
            modeSwitchLabel.setTextColor(Color.BLACK);
            viewPager.setCurrentItem(1);
            GridTabsFragment gridFragment = (GridTabsFragment) getPageFragment(1);
            if (gridFragment != null) {
                // A true result queues message 1, which after 5 s leaves private mode and closes
                // the screen unless a close, mode tap or menu tap removes it first; a false result
                // selects the current traceless tab instead.
                if (gridFragment.refreshIfEmpty()) {
                    handler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    gridFragment.selectCurrentTab();
                }
            }
        } else {
            modeSwitchLabel.setBackgroundColor(Color.TRANSPARENT);
            modeSwitchLabel.setTextColor(Color.WHITE);
            viewPager.setCurrentItem(0);
            DeckTabsFragment deckFragment = (DeckTabsFragment) getPageFragment(0);
            if (deckFragment != null) {
                // Only when the deck page returns true and still has closeOnLastTab set is private
                // mode left and the deck refilled from webTabs; refreshDeck then selects
                // normalWebView, or the last deck tab when that is unset.
                if (deckFragment.refreshIfEmpty() && deckFragment.closeOnLastTab) {
                    AppState.getInstance().setPrivateMode(false);
                    deckFragment.syncTabsToDeck();
                }
                deckFragment.refreshDeck();
            }
        }
        // Both pages refresh their content after the switch, not only the one now shown.
        refreshPages();
    }

    public boolean hideSearch() {
        // Returns false when search is already hidden, so a caller can tell whether anything was
        // closed.
        if (searchFlipper.getDisplayedChild() == 0) {
            return false;
        }
        searchFlipper.setDisplayedChild(0);
        updateContentVisibility();
        DeckTabFragment currentFragment = (DeckTabFragment) getPageFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            // An empty string clears the filter on the current page; the text field and
            // searchKeyword are left as they were, so showSearch can apply them again.
            currentFragment.loadTabs("");
            KeyboardUtils.hideKeyboard(searchInput, context);
        }
        return true;
    }

    public void closeTabs(boolean animate) {
        // The exit path for the whole tab manager: it does nothing once detached, and otherwise
        // dismisses the close-all dialog, drops a pending message 1, clears the thumbnail cache,
        // saves AppState and finishes the activity.
        if (getContext() == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeMessages(1);
        ThumbnailCache.getInstance().clearCache();
        AppState.getInstance().saveState();
        GridTabsFragment gridFragment = (GridTabsFragment) getPageFragment(1);
        if (gridFragment != null) {
            gridFragment.onRefresh2();
        }
        context.finish();
    }

    public Fragment getPageFragment(int index) {
        // Finds pages by the tag the adapter gives this pager id and index; findFragmentByTag
        // returns null for a page not yet added, and every caller handles that.
        return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), index));
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public int getCurrentTabCount() {
        Fragment page = getPageFragment(viewPager.getCurrentItem());
        DeckTabFragment tabFragment = null;
        // Checks the two concrete page types; any other page, or a missing one, counts as 0 tabs.
        if (page instanceof DeckTabsFragment) {
            tabFragment = (DeckTabsFragment) page;
        } else if (page instanceof GridTabsFragment) {
            tabFragment = (GridTabsFragment) page;
        }
        return tabFragment == null ? 0 : tabFragment.getTabCount();
    }

    public boolean isSearchVisible() {
        return searchFlipper.getDisplayedChild() == 1;
    }

    public void updateToolbarVisibility() {
        int count = getCurrentTabCount();
        // The toolbar hides only when search is closed and the current page has no tabs; 0 tabs
        // with search open keeps it visible.
        toolbar.setVisibility(isSearchVisible() || count != 0 ? View.VISIBLE : View.GONE);
    }

    public static class TabHandler extends Handler {
        /**
         * Weak, so a pending delayed message does not keep the fragment reachable; once the
         * fragment is collected, messages are dropped.
         */
        private final WeakReference fragmentRef;

        TabHandler(TabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TabsFragment fragment = (TabsFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // rebuild the pages after an orientation change
                case 0:
                    // Fresh page instances replace the list emptied in onConfigurationChanged, and
                    // notifying the adapter makes it build them.
                    fragment.fragments.clear();
                    fragment.fragments.add(new DeckTabsFragment());
                    fragment.fragments.add(new GridTabsFragment());
                    fragment.pagerAdapter.notifyDataSetChanged();
                    break;
                // leave the tab manager in normal mode
                case 1:
                    AppState.getInstance().setPrivateMode(false);
                    fragment.closeTabs(false);
                    break;
                // Same steps as message 1, posted 100 ms after a menu button tap; any exception is
                // printed and not rethrown.
                case 2:
                    try {
                        AppState.getInstance().setPrivateMode(false);
                        fragment.closeTabs(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public void refreshPages() {
        // getChildFragmentManager throws when the fragment is not attached, hence this guard.
        if (!isAdded()) {
            return;
        }
        // Tags are built with 0L and 1L for the two pages; a page not yet created fails the
        // instanceof check and is skipped.
        Fragment deckFragment = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 0L));
        if (deckFragment instanceof DeckTabFragment) {
            ((DeckTabFragment) deckFragment).refreshContent();
        }
        Fragment gridFragment = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), 1L));
        if (gridFragment instanceof DeckTabFragment) {
            ((DeckTabFragment) gridFragment).refreshContent();
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The dialog is re-themed only while it is showing.
        if (tabMenu != null && tabMenu.isShowing()) {
            tabMenu.applyTheme();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the baseline that onConfigurationChanged compares against.
        this.landscape = DisplayUtils.isLandscape(activity.getResources().getConfiguration());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabs_close_all) {
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
            builder.title = context.getString(R.string.close_all_tabs_title);
            builder.message = context.getString(R.string.close_all_tabs_message);
            builder.cancelText = context.getString(R.string.cancel);
            builder.confirmText = context.getString(R.string.confirm);
            // On confirm, AppState.switchMode receives the provider deck flag and its negation.
            // The grid page is then rebuilt in place from AppState and the toolbar updated, while
            // any other page closes the screen. The dialog is dismissed even if the fragment has
            // detached.
            builder.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TabsFragment.this.getContext() != null) {
                        boolean isDeckMode = TabIdProvider.getInstance().isDeckMode();
                        AppState.getInstance().switchMode(isDeckMode, !isDeckMode);
                        DeckTabFragment current = (DeckTabFragment) TabsFragment.this.getPageFragment(TabsFragment.this.viewPager.getCurrentItem());
                        if (current instanceof GridTabsFragment) {
                            GridTabsFragment gridFragment = (GridTabsFragment) current;
                            gridFragment.showEmptyState();
                            TabsFragment.this.updateToolbarVisibility();
                            gridFragment.notifyGridChanged();
                        } else {
                            TabsFragment.this.closeTabs(false);
                        }
                    }
                    dialog.dismiss();
                }
            };
            this.dialog = new DialogHelper(this.context, builder);
            this.dialog.show();
        } else if (v.getId() == R.id.tabs_search_button) {
            showSearch();
        } else if (v.getId() == R.id.search_close) {
            hideSearch();
        } else if (v.getId() == R.id.clear_search) {
            searchInput.setText("");
        } else if (v.getId() == R.id.mode_title) {
            handler.removeMessages(1);
            DeckTabFragment current = (DeckTabFragment) getPageFragment(this.viewPager.getCurrentItem());
            // The tap is ignored while the current page reports that not all of its views are
            // opaque; message 1 has already been removed by then.
            if (current != null && !current.isAllViewsOpaque()) {
                return;
            }
            this.deckMode = !this.deckMode;
            TabIdProvider.getInstance().setDeckMode(this.deckMode);
            // Switching to the grid side while AppState.countTabs(true) is 0 leaves private mode
            // and closes the screen instead of showing an empty page.
            if (this.deckMode && AppState.getInstance().countTabs(true) == 0) {
                AppState.getInstance().setPrivateMode(false);
                closeTabs(false);
                return;
            }
            applyMode();
            // Looked up again because applyMode changed the pager's current item.
            current = (DeckTabFragment) getPageFragment(this.viewPager.getCurrentItem());
            if (current != null) {
                current.onModeSwitched();
            }
            AppState.getInstance().commitChanges();
        } else if (v.getId() == R.id.toolbar_menu) {
            handler.removeMessages(1);
            // The menu button leaves private mode and closes the screen through message 2, 100 ms
            // later, after any pending message 1 is removed.
            handler.sendEmptyMessageDelayed(2, 100);
        } else if (v.getId() == R.id.tabs_add) {
            // A new home tab opens in front; when the current page has no tabs, private mode is
            // left first, so that tab is a normal one.
            if (getCurrentTabCount() == 0) {
                AppState.getInstance().setPrivateMode(false);
            }
            AppState.getInstance().newTab(false);
            closeTabs(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = DisplayUtils.isLandscape(newConfig);
        // Only a real change of orientation rebuilds the pages: the list is emptied and the
        // adapter notified so the current pages are dropped, then message 0 adds new ones 300 ms
        // later; removing message 0 first keeps quick changes to one rebuild.
        if (this.landscape != newLandscape) {
            this.landscape = newLandscape;
            if (this.pagerAdapter != null && this.fragments != null) {
                this.fragments.clear();
                this.pagerAdapter.notifyDataSetChanged();
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 300);
            }
            if (this.tabMenu != null) {
                this.tabMenu.adjustLayout(newConfig);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these editor actions, or an Enter key event, only hides the keyboard, since
        // searchWatcher already filters on every edit; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(searchInput, context);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the view-mode item is handled; the dialog is built once, and its confirm refreshes
        // both pages.
        if (item.getItemId() != R.id.action_view_mode) {
            return false;
        }
        if (this.tabMenu == null) {
            this.tabMenu = new ViewModeDialog(this.context, new ViewModeDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    TabsFragment.this.refreshPages();
                }
            });
        }
        this.tabMenu.show();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabs_container;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read from the shared provider, so the opening page matches TabIdProvider.
        this.deckMode = TabIdProvider.getInstance().isDeckMode();
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabsFragment.this.closeTabs(true);
            }
        });
        this.toolbar.inflateMenu(R.menu.menu_tab);
        this.toolbar.setOnMenuItemClickListener(this);
        this.searchFlipper = this.toolbar.findViewById(R.id.searchFlipper);
        this.searchInput = this.searchFlipper.findViewById(R.id.search_input);
        this.clearSearchButton = this.searchFlipper.findViewById(R.id.clear_search);
        this.searchInput.addTextChangedListener(this.searchWatcher);
        this.searchInput.setOnEditorActionListener(this);
        this.clearSearchButton.setOnClickListener(this);
        view.findViewById(R.id.tabs_search_button).setOnClickListener(this);
        view.findViewById(R.id.tabs_close_all).setOnClickListener(this);
        view.findViewById(R.id.search_close).setOnClickListener(this);
        view.findViewById(R.id.tabs_add).setOnClickListener(this);
        this.modeSwitchLabel = (TextView) view.findViewById(R.id.mode_title);
        this.modeSwitchLabel.setOnClickListener(this);
        this.menuButton = (AppCompatImageView) view.findViewById(R.id.toolbar_menu);
        this.menuButton.setOnClickListener(this);
        this.viewPager = (CustomViewPager) view.findViewById(R.id.content_pager);
        this.fragments = new ArrayList();
        this.fragments.add(new DeckTabsFragment());
        this.fragments.add(new GridTabsFragment());
        this.pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), this.fragments, null);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Swiping is off, so the page changes only through applyMode.
        this.viewPager.setCanScroll(false);
        this.contentView = view.findViewById(R.id.tabs_content);
        // Must run after the pager, contentView, label and menu button are set, because applyMode
        // and refresh use all of them.
        applyMode();
        // The preference defaults to true, so the view-mode dialog opens on the first visit;
        // storing false then skips it on later visits.
        if (AppPreferences.getInstance().getBoolean("key_tab_view_as_dialog", true)) {
            this.tabMenu = new ViewModeDialog(this.context, new ViewModeDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    TabsFragment.this.refreshPages();
                }
            });
            this.tabMenu.show();
            AppPreferences.getInstance().putBoolean2("key_tab_view_as_dialog", false);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        ((TabManagerActivity) this.context).updateStatusBar();
        ThemeManager.getInstance().applyToolbarColor(this.toolbar, ThemeManager.getInstance().getPrimaryIconColor());
        setThemeBackground(this.rootView);
        tintButton(this.menuButton, ThemeManager.getInstance().getPrimaryIconColor());
    }
}
