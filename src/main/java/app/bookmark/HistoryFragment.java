/*
 * Shows the browser's visit history as a list where entries can be opened, starred as favorites,
 * shared, copied or deleted, one at a time or in batches. loadData reads the history from
 * BookmarkDatabase, and onDataLoaded gives the adapter a list grouped by date plus the flat
 * filtered list, then updates the empty view and the toolbar menu. Long-press or the overflow
 * "edit" entry turns on edit mode, which shows a selection bar and a bottom action bar that act on
 * selectedItems, the same list instance the adapter draws its checkmarks from. Database writes run
 * on TaskRunner and return to the UI thread with runOnUiThread before touching views. Star toggles
 * are debounced per row through ToggleHandler.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.webviewlib.entity.UserHistoryItem;

import app.adapter.HistoryViewHolder;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils;
import app.browser.BrowserUtils2;
import app.browser.tabs.BaseFragment;
import app.browser.ui.AppState;
import app.browser.ui.HistorySearchController;
import dialog.DialogHelper;
import app.dialog2.ItemPopupMenu;
import app.event.BatchCopyEvent;
import app.event.BatchShareEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.FileOpenRequest;
import app.event.ItemDetailEvent;
import app.event.OpenItemEvent;
import app.event.OpenLinkEvent;
import app.list.HistoryAdapter;
import app.listener.ItemClickListener;
import net.fast.web.browser.R;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.util.BundleStorage;
import app.text.ClipboardHelper;
import task.TaskRunner;
import weblib.ToastMessages;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, ItemClickListener, ItemPopupMenu.ItemChooseCallback {

    /**
     * BundleStorage key for the filtered history list, saved in onSaveInstanceState and read back
     * when the view is recreated.
     */
    private static final String DATA_KEY = "activity.fragment.HistoryStyleAFragment";
    /**
     * BundleStorage key for the selection list, read back in onDataLoaded only when the restored
     * state is in edit mode.
     */
    private static final String SELECT_DATA_KEY = "activity.fragment.HistoryStyleAFragment.SELECT_DATA_KEY";
    private View deleteButton;
    private View exportButton;
    public Toolbar toolbar;
    private TextView titleText;
    private View emptyView;
    public HistorySearchController presenter;
    public HistoryAdapter adapter;
    private boolean editMode = false;
    private LinearLayout editBar;
    private ImageView cancelButton;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private TextView countText;
    private View countBar;
    private View favoriteButton;
    private AppCompatImageView favoriteIcon;
    private TextView favoriteText;
    /**
     * Cached by updateSelectAll; the select-all click reads it to decide whether to fill or empty
     * the selection.
     */
    private boolean allSelected;
    /**
     * Handed to the adapter by refreshAdapter as the same instance, so adding or removing entries
     * here changes what the adapter shows once it is notified.
     */
    private ArrayList<UserHistoryItem> selectedItems = new ArrayList<>();
    /**
     * One instance is shared by every row, so a pending message for one row can be found and
     * cancelled by its what code.
     */
    private final ToggleHandler handler = new ToggleHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        // Each view is looked up and wired once; later mode switches only change visibility and
        // text on these fields.
        editBar = rootView.findViewById(R.id.edit_bar);

        cancelButton = rootView.findViewById(R.id.edit_cancel);
        cancelButton.setOnClickListener(this);

        countText = rootView.findViewById(R.id.edit_count);
        rootView.findViewById(R.id.edit_select_all).setOnClickListener(this);
        selectAllIcon = rootView.findViewById(R.id.edit_select_all_icon);
        selectAllText = rootView.findViewById(R.id.edit_select_all_text);

        toolbar = rootView.findViewById(R.id.toolbar);
        titleText = rootView.findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_history);
        toolbar.setOnMenuItemClickListener(this);

        RecyclerView listView = rootView.findViewById(R.id.recycler_view);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        adapter = new HistoryAdapter(context);
        adapter.setEditMode(editMode);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);

        countBar = rootView.findViewById(R.id.bottom_bar);
        favoriteButton = rootView.findViewById(R.id.bottom_favorite);
        favoriteButton.setOnClickListener(this);
        favoriteIcon = rootView.findViewById(R.id.bottom_favorite_icon);
        favoriteText = rootView.findViewById(R.id.bottom_favorite_text);
        rootView.findViewById(R.id.bottom_share).setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.bottom_delete);
        deleteButton.setOnClickListener(this);
        exportButton = rootView.findViewById(R.id.bottom_open);
        exportButton.setOnClickListener(this);
        // The controller is given this fragment and the root view, and is cleared before any data
        // arrives, so later onDataLoaded calls start from an empty search text.
        presenter = new HistorySearchController(this, rootView, rootView);
        presenter.clearSearchText();

        // A fresh start loads history through reloadData. A restore instead reuses the list saved
        // under DATA_KEY and the edit-mode flag saved under IS_CHECK_MODULE, and onDataLoaded then
        // brings the selection back.
        if (savedInstanceState == null) {
            reloadData();
        } else {
            editMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", editMode);
            onDataLoaded(BundleStorage.load(DATA_KEY, true));
        }

    }

    /**
     * Despite its name, this method leaves edit mode if it is active and then asks the controller
     * to show search; the toolbar search item calls it.
     */
    public void handleBackPressed() {
        if (editMode) {
            exitEditMode();
        }
        if (presenter != null) {
            presenter.showSearch();
        }
    }

    @Override
    protected Object loadData() {
        return BookmarkDatabase.getInstance().getHistory();
    }

    @Override
    protected void onDataLoaded(Object data) {
        // A null result or a missing adapter leaves the list untouched, but the empty view and the
        // menu below are still updated.
        if (adapter != null && data != null) {
            List<UserHistoryItem> items = (List<UserHistoryItem>) data;
            // The adapter keeps two lists: the date-grouped one it displays and the raw one that
            // edit, clear-all and state saving work on.
            this.adapter.setHistoryItems(BrowserUtils.groupHistoryByDate(context, items));
            this.adapter.setFilteredItems(items);
            refreshAdapter();
            this.presenter.refreshHistory();
            // Only true after a restore with edit mode on: the saved selection replaces the
            // current list before edit mode is drawn again, so checkmarks survive rotation.
            if (editMode) {
                ArrayList selectedItems = (ArrayList) BundleStorage.load(SELECT_DATA_KEY, true);
                if (selectedItems != null) {
                    this.selectedItems = selectedItems;
                }
                enterEditMode(false);

                updateActionButtons();
            }
        }
        // While search is shown, the empty view stays hidden even for zero items; otherwise it
        // appears only when the adapter count is exactly 0.
        if (isSearchShown()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(this.adapter == null || this.adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
        }

        updateMenuItems();
    }

    public void exitEditMode() {
        // This guard makes repeated calls harmless; the share result, the cancel button and the
        // delete callback can all reach this method.
        if (editMode) {
            editMode = false;
            editBar.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            titleText.setText(R.string.history);
            // The toolbar is themed again because enterEditMode cleared its navigation icon and
            // title.
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
            titleText.setTextColor(ThemeManager.getInstance().getToolbarColor());

            updateMenuItems();
            countBar.setVisibility(View.GONE);
            // Runs before the selection is cleared, so the select-all state shown here still comes
            // from the old selection until it is next recomputed.
            updateSelectAll();
            selectedItems.clear();
            refreshAdapter();

            // The list is refreshed either through the search controller, while search is shown,
            // or by a full reload from the database.
            if (isSearchShown()) {
                requestPresenterLoad();
            } else {
                reloadData();
            }
        }
    }

    private void updateSelectAll() {
        // Compares only counts. With 5 visible rows and 5 selected, allSelected is true, the icon
        // shows checked in the accent color and the label reads deselect all; with 4 selected it
        // reverts to select all.
        allSelected = selectedItems.size() == adapter.getVisibleCount();
        this.selectAllIcon.setImageResource(allSelected ? R.drawable.ic_check_selected : R.drawable.ic_check_normal);
        this.selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorSecondary());
        this.selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Hides search, then shows the empty view only when the adapter holds no items, with no
     * exception for search.
     */
    public void updateEmptyState() {
        if (this.presenter != null) {
            this.presenter.hideSearch();
        }
        updateMenuItems();
        this.emptyView.setVisibility(this.adapter != null && this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void updateMenuItems() {
        // In edit mode both toolbar actions are hidden. Outside it they appear only when the list
        // has items, since searching or clearing an empty history does nothing.
        if (isEditMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(adapter.getItemCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(adapter.getItemCount() != 0);
        }
         // The placeholder fills the toolbar area whenever the action items are hidden for an
         // empty list or for edit mode.
         rootView.findViewById(R.id.toolbar_placeholder).setVisibility(adapter.getItemCount() == 0 || isEditMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarColor());
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItem item1 = menu.findItem(R.id.menu_more);

        // The icons are built again from vector resources so the color filter applies to fresh
        // drawables; a null result leaves the old icon in place.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_search, context.getTheme());
        VectorDrawableCompat vectorDrawableCompat1 = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_more, context.getTheme());
        if (vectorDrawableCompat != null) {
            // LightingColorFilter multiplies each color channel by the major text color, tinting
            // the white vector to the theme's text color.
            vectorDrawableCompat.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            item.setIcon(vectorDrawableCompat);
        }

        if (vectorDrawableCompat1 != null) {
            vectorDrawableCompat1.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            item1.setIcon(vectorDrawableCompat1);
        }

        presenter.updateBackground();
        refreshAdapter();
    }

    public void finishHost() {
        context.finish();
    }

    /**
     * Despite its name, this asks the controller to close its search input; enterEditMode calls it
     * when search is open.
     */
    public void resumePresenter() {
        if (presenter != null) {
            presenter.closeSearchInput();
        }
    }

    public boolean isEditMode() {
        return this.editMode;
    }
 

    /**
     * All current callers pass false, so the favorite, delete and open buttons are always visible
     * after entering edit mode. The count bar is not shown here; updateActionButtons or the edit
     * menu entry makes it visible.
     */
    private void enterEditMode(boolean hideActions) {
        editMode = true;
        editBar.setVisibility(View.VISIBLE);
        // The navigation icon and title are cleared so the edit bar can take over the toolbar;
        // exitEditMode restores them.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle(null);
        titleText.setText(null);

        updateMenuItems(); 
        favoriteButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        exportButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        updateSelectAll();
        refreshAdapter();
        // Search input is closed on entry so it does not sit over the selection UI.
        if (isSearchShown()) {
            resumePresenter();
        }
    }

    public boolean isSearchShown() {
        return this.presenter != null ? this.presenter.isSearchShown() : false;
    }

    public void requestPresenterLoad() {
        if (presenter != null) {
            presenter.openSearchInput();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder vcell = (HistoryViewHolder) holder;
            int id = v.getId();
            if (id == ViewIds.itemStarButton) {
                if (vcell.historyItem != null) {
                    toggleFavorite(vcell);
                }
            } else if (id == ViewIds.itemMore) {

                // A visit count of 1 is treated as favorited, so the row menu offers remove
                // instead of add.
                showItemMenu(vcell, v, vcell.historyItem.getVisitCount() == 1);
            } else if (editMode) {
                toggleSelection(vcell);
            } else {
                // Uses the adapter position to index the grouped list, so the grouped list's order
                // must match the adapter's row order.
                UserHistoryItem userHistoryItem = (UserHistoryItem) adapter.getHistoryItems().get(vcell.getAdapterPosition());
                String url = userHistoryItem.getUrl();
                AppState.getInstance().openUrl(url, false);
                if (isSearchShown()) {
                    updateEmptyState();
                }
                // After opening the URL the history screen is closed through the activity's back
                // handling.
                context.onBackPressed();
            }
        }
    }

    @Override
    public void onItemChosen(int itemRes, int index) {
        if (itemRes == R.string.edit) {
            int itemCount = adapter.getFilteredItems().size();
            if (itemCount != 0) {
                // With exactly one entry in the list it is preselected, so the action buttons are
                // enabled at once; with more, edit mode opens with nothing selected.
                if (itemCount == 1) {
                    selectedItems.addAll(adapter.getFilteredItems());
                }
                enterEditMode(false);
                updateActionButtons();
                countBar.setVisibility(View.VISIBLE);
            }
        } else if (itemRes == R.string.clear_all) {
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
            builder.title = context.getString(R.string.clear_all);
            builder.message = context.getString(R.string.clear_all_message);
            builder.negativeText = context.getString(R.string.cancel);
            builder.positiveText = context.getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Clear all deletes only the adapter's filtered list, which is the
                            // current search result while search is active. The selection is
                            // cleared on the UI thread before the reload.
                            BookmarkDatabase.getInstance().deleteHistoryItems(adapter.getFilteredItems());
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectedItems.clear();
                                    reloadData();
                                }
                            });
                        }
                    });
                    // The dialog is dismissed right away while the delete continues in the
                    // background.
                    dialog.dismiss();
                }
            };
            DialogHelper.show(context, builder);
        }
    }

    private int[] getPopupItems() {
        return new int[]{R.string.edit, R.string.clear_all};
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            if (this.editMode) {
                toggleSelection(viewHolder);
            } else {
                // Outside edit mode the pressed row becomes the first selected item before the bar
                // is drawn, so the count starts at 1.
                this.selectedItems.add(viewHolder.historyItem);
                enterEditMode(false);
                updateActionButtons();
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent motionEvent) {
        // Returning false leaves touch handling to the list and the row views.
        return false;
    }

    /**
     * 选中项中是否存在未收藏的条目，未选中任何条目时也返回 true
     */
    private boolean containsNonFavorite() {
        if (selectedItems.size() != 0) {
            for (UserHistoryItem it : selectedItems) {
                // A visit count of 0 means not favorited. The result sets favoriteIcon's selected
                // state, which later decides whether the favorite button adds or removes.
                if (it.getVisitCount() == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Pushes mode and selection into the adapter and redraws every row, because mode changes
     * affect all rows at once.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.setEditMode(this.editMode);
            this.adapter.setSelectedItems(this.selectedItems);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the count label and enables share, delete and favorite only when at least one item is
     * selected. At zero the count bar is not hidden here; exitEditMode hides it.
     */
    private void updateActionButtons() {
        int selectSize = this.selectedItems.size();
        String format = getString(R.string.selected_count);
        if (selectSize != 0) {
            // The selected_count resource is a format string; with 3 items selected it is filled
            // with 3.
            this.countText.setText(String.format(format, selectSize));
            this.countBar.setVisibility(View.VISIBLE);
        } else {
            this.countText.setText(String.format(format, 0));
        }

        this.favoriteIcon.setSelected(containsNonFavorite());
        this.favoriteText.setText(R.string.favorite);
        this.favoriteButton.setEnabled(selectSize > 0);
        ThemeManager.getInstance().applyViewTheme(this.favoriteButton, selectSize > 0);

        rootView.findViewById(R.id.bottom_share).setEnabled(selectSize > 0);
        ThemeManager.getInstance().applyViewTheme(rootView.findViewById(R.id.bottom_share), selectSize > 0);

        this.deleteButton.setEnabled(selectSize > 0);
        ThemeManager.getInstance().applyViewTheme(deleteButton, selectSize > 0);
    }

    /**
     * Wraps one item in a temporary list so single and batch sharing build the same text.
     */
    private void shareItem(UserHistoryItem item) {
        List<UserHistoryItem> list = new ArrayList<>();
        list.add(item);
        shareItems(list);
        list.clear();
    }

    /**
     * Sends plain text through a system chooser. Request code 800 lets onActivityResult recognise
     * the return and leave edit mode.
     */
    private void shareItems(List chooseItemList) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(chooseItemList));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(intent, context.getString(R.string.share_via)), 800);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 800 ends edit mode, whether the share was completed or cancelled.
        if (requestCode == 800) {
            exitEditMode();
        }
    }

    /**
     * Each item adds its title and URL on separate lines, and the final newline is removed. Two
     * items give "A\nu1\nB\nu2". At least one item must be present, which both callers guarantee.
     */
    private String buildShareText(List chooseItemList) {
        StringBuilder builder = new StringBuilder();

        for (UserHistoryItem item : (List<UserHistoryItem>) chooseItemList) {
            builder.append(item.getTitle()).append("\n").append(item.getUrl()).append("\n");
        }

        builder.deleteCharAt(builder.lastIndexOf("\n"));
        return builder.toString();
    }

    /**
     * Static so ToggleHandler can call it; it posts a FileOpenRequest on the default EventBus
     * after favorite changes so other screens can refresh.
     */
    private static void postRefreshEvent() {
        FileOpenRequest event = new FileOpenRequest();
        event.configure((String) null, 112);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.edit_cancel) {
            exitEditMode();
        } else if (id == R.id.edit_select_all) {
            // The selection is emptied first in both branches so selecting all never adds
            // duplicates of rows that were already checked.
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getVisibleItems());
            } else {
                selectedItems.clear();
            }

            updateActionButtons();
            updateMenuItems();
            updateSelectAll();
            refreshAdapter();
        } else if (id == R.id.bottom_share) {
            // A toast explains an empty selection instead of opening an empty share chooser.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.showToast(context, R.string.none_selected);
                return;
            }
            shareItems(selectedItems);

        } else if (id == R.id.bottom_delete) {
            if (selectedItems != null && selectedItems.size() != 0) {
                DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
                builder.title = context.getString(R.string.delete);
                builder.message = context.getString(R.string.delete_selected_message);
                builder.negativeText = context.getString(R.string.cancel);
                builder.positiveText = context.getString(R.string.confirm);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The worker reads selectedItems directly, so the list must not be
                                // cleared before this runs; exitEditMode clears it only in the UI
                                // callback afterwards.
                                BookmarkDatabase.getInstance().deleteHistoryItems(selectedItems);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadData();
                                        exitEditMode();
                                    }
                                });
                            }
                        });
                        dialog.dismiss();
                    }
                };

                DialogHelper.show(context, builder);
            } else {
                ToastUtil.showToast(context, R.string.none_selected);
                return;
            }
        } else if (id == R.id.bottom_favorite) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // favoriteIcon is selected when any selected item is not yet a favorite, so a
                    // mixed selection is added as favorites as a whole; only a selection made
                    // entirely of favorites is removed.
                    if (favoriteIcon.isSelected()) {
                        BookmarkDatabase.getInstance().insertHistoryList(selectedItems);
                    } else {
                        BookmarkDatabase.getInstance().deleteHistory(selectedItems);
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // exitEditMode already reloads data, so the following reloadData makes
                            // a second load.
                            postRefreshEvent();
                            exitEditMode();
                            reloadData();
                        }
                    });
                }
            });
        } else if (id == R.id.bottom_open) {
            // A two-entry popup: index 0 sends all selected URLs in a BatchCopyEvent and index 1
            // in a BatchShareEvent, and both close the host activity.
            int[] stringArray = new int[]{R.string.open_item, R.string.open_link};
            ItemPopupMenu menu = new ItemPopupMenu(context, stringArray, true);
            menu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
            menu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                @Override
                public void onItemSelected(int index) {
                    if (index == 0) {
                        BatchCopyEvent event = new BatchCopyEvent();
                        for (UserHistoryItem it : selectedItems) {
                            event.add(it.getUrl());
                        }
                        EventBus.getDefault().post(event);
                        finishHost();

                    } else if (index == 1) {
                        BatchShareEvent event = new BatchShareEvent();
                        for (UserHistoryItem it : selectedItems) {
                            event.add(it.getUrl());
                        }
                        EventBus.getDefault().post(event);
                        finishHost();
                    }
                }
            });
            int[] locations = new int[2];

            countBar.getLocationOnScreen(locations);
            // The popup's top is placed above the count bar by two item heights plus a further 19
            // pixels, so both entries sit just above the bar.
            menu.showAtLocation(v, Gravity.TOP | Gravity.END, 0, (locations[1] - getResources().getDimensionPixelSize(R.dimen.popup_item_height) * 2 - 19));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            handleBackPressed();
        } else if (item.getItemId() == R.id.menu_more) {

            /* Toolbar 内部实现方式针对菜单项显示弹窗 */
            final View menuItemView = toolbar.findViewById(R.id.menu_more);
            if (menuItemView != null) {
                ItemPopupMenu popupMenu = new ItemPopupMenu(context, getPopupItems(), true);
                popupMenu.setOnItemChooseListener(this);

                int[] location = new int[2];
                menuItemView.getLocationOnScreen(location);
                // Anchors the popup just below the more icon: its top edge on screen plus its
                // height.
                popupMenu.showAtLocation(menuItemView, Gravity.TOP | Gravity.END, 0, location[1] + menuItemView.getHeight());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The edit flag goes into the Bundle, while both lists go to BundleStorage under this
        // class's keys, outside the Bundle.
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", this.editMode);
        BundleStorage.save(DATA_KEY, adapter.getFilteredItems());
        BundleStorage.save(SELECT_DATA_KEY, this.selectedItems);
    }

    private void showItemMenu(HistoryViewHolder holder, View targetView, boolean isFavorites) {
        int[] stringArray;
        // Both arrays keep the same order, so the index handled below means the same action
        // whatever the first label says.
        if (isFavorites) {
            stringArray = new int[]{R.string.remove_favorite, R.string.open_item, R.string.item_detail, R.string.open_link, R.string.copy_link, R.string.share, R.string.delete};
        } else {
            stringArray = new int[]{R.string.add_favorite, R.string.open_item, R.string.item_detail, R.string.open_link, R.string.copy_link, R.string.share, R.string.delete};
        }
        ItemPopupMenu menu = new ItemPopupMenu(context, stringArray, true);
        menu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    // Index 0 toggles the star whichever label was shown; the other indexes post
                    // open, detail or link events, copy the URL, share, or delete after
                    // confirmation.
                    toggleFavorite(holder);
                } else if (index == 1) {
                    EventBus.getDefault().post(new OpenItemEvent(holder.historyItem.getUrl()));
                    finishHost();
                } else if (index == 2) {
                    EventBus.getDefault().post(new ItemDetailEvent(holder.historyItem.getUrl()));
                } else if (index == 3) {
                    EventBus.getDefault().post(new OpenLinkEvent(holder.historyItem.getUrl()));
                    finishHost();
                } else if (index == 4) {
                    ClipboardHelper.copyText(context, holder.historyItem.getUrl());
                    ToastUtil.showToast(context, ToastMessages.COPY_SUCCESS);
                } else if (index == 5) {
                    shareItem(holder.historyItem);
                } else if (index == 6) {
                    BrowserDialogs.showConfirmDialog(context, new BrowserDialogs.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // The delete runs inside the confirm callback on the calling thread,
                            // not on TaskRunner as the batch deletes do.
                            BookmarkDatabase.getInstance().deleteHistoryItem(holder.historyItem);
                            reloadData();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }, getString(R.string.delete_item_message));
                }
            }
        });
        int[] locations = new int[2];
        targetView.getLocationOnScreen(locations);
        // The row menu's top is aligned with the top of the tapped more icon.
        menu.showAtLocation(targetView, Gravity.TOP | Gravity.END, 0, (locations[1]));
    }

    private void toggleFavorite(HistoryViewHolder holder) {
        UserHistoryItem historyItem;
        int newCount;
        // Flips between visit count 0 and 1 and updates the star right away; the database write
        // follows after the debounce.
        if (holder.historyItem.getVisitCount() == 0) {
            historyItem = holder.historyItem;
            newCount = 1;
        } else {
            historyItem = holder.historyItem;
            newCount = 0;
        }
        historyItem.setVisitCount(newCount);
        holder.starView.setSelected(newCount != 0);
        // Cancels any pending write for this row, so several taps within 300 ms store only the
        // final state. On row 3 two quick taps queue and then replace message 103, and the item
        // ends in its original state with one write.
        handler.removeMessages(100 + holder.getLayoutPosition());

        Message message = handler.obtainMessage();
        message.what = 100 + holder.getLayoutPosition();
        message.arg1 = 100;
        // The item itself travels with the message, so the handler writes the state it holds when
        // the message fires, not the state at the time of the tap.
        message.obj = holder.historyItem;
        handler.sendMessageDelayed(message, 300);
    }

    private void toggleSelection(HistoryViewHolder holder) {
        // XOR with true inverts the current checkbox state; the box is set at once instead of
        // waiting for an adapter refresh.
        boolean selection = true ^ holder.checkBox.isChecked();
        holder.checkBox.setChecked(selection);
        if (selection) {
            selectedItems.add(holder.historyItem);
        } else {
            // Removal depends on UserHistoryItem equality, so the instance from the row must match
            // one in the list.
            selectedItems.remove(holder.historyItem);
        }

        updateActionButtons();
        updateSelectAll();
    }

    /**
     * 对收藏状态的切换进行防抖（每行一条延迟消息），最终状态在后台写入
     */
    public static class ToggleHandler extends Handler {

        ToggleHandler() {
        }
 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages from toggleFavorite pass, with what at 100 or more and arg1 equal to
            // 100; anything else is ignored.
            if (msg.what >= 100 && msg.arg1 == 100) {
                UserHistoryItem item = (UserHistoryItem) msg.obj;
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Count 0 removes the bookmark with that URL; any other count inserts the
                        // item, and both then post the refresh event from the worker thread.
                        if (item.getVisitCount() == 0) {
                            BookmarkDatabase.getInstance().deleteBookmarkByUrl(item.getUrl());
                        } else {
                            BookmarkDatabase.getInstance().insertHistory(item);
                        }
                        postRefreshEvent();
                    }
                });
            }
        }
    }
}
