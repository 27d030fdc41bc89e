/*
 * Shows the saved offline web files in a list and lets the user open, share, rename, delete or
 * copy each one, alone or in a multi-select mode. The file list comes from OfflineWebStore, sorted
 * by a key stored in AppPreferences, and is handed to a FileListAdapter. The adapter also holds
 * the fragment's own selectedFiles list, so every change to the selection or to selectMode must be
 * followed by updateAdapter to redraw the rows. Entering and leaving select mode swaps the toolbar
 * title and menu for a selection bar and bottom action panel, and keeps the search bar in step.
 * Selection and mode survive recreation through onSaveInstanceState and onViewCreated2.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import net.fast.web.browser.R;
import app.adapter.FileViewHolder;
import app.browser.AppPreferences;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import app.browser.tabs.BaseFragment;
import app.browser.ui.SearchBar;
import weblib.ToastMessages;
import dialog.DialogHelper;
import app.dialog2.ItemPopupMenu;
import app.dialog2.ListPopup;
import org.greenrobot.eventbus.EventBus;
import app.download.OfflineWebStore;
import app.event.FileOpenRequest;
import app.event.OpenItemEvent;
import app.event.OpenLinkEvent;
import app.list.FileListAdapter;
import app.listener.ItemClickListener;
import app.settings.ThemeManager;
import app.util.ToastUtil;
import app.util.BundleStorage;
import app.text.ClipboardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OfflineFilesFragment
    extends BaseFragment
    implements View.OnClickListener, Toolbar.OnMenuItemClickListener, ItemClickListener,
    ItemPopupMenu.ItemChooseCallback {
    // Sort options, in the order of the indices handled by the sort popup
    private static final int[] SORT_OPTIONS = {R.string.sort_by_name, R.string.sort_by_size, R.string.sort_by_date};

    /**
     * Key for the selected file list, which is stored in BundleStorage rather than in the Bundle
     * itself.
     */
    private final String keySelectFile = "KEY_SELECT_FILE";
    /**
     * Bundle key for the selectMode flag, written in onSaveInstanceState and read back in
     * onViewCreated2.
     */
    private final String keyCheckModule = "KEY_CHECK_MODULE";
    /**
     * The same list instance is passed to the adapter through setSelectedFiles, so the adapter
     * sees these changes without the list being passed again.
     */
    private final ArrayList<File> selectedFiles = new ArrayList<>();

    private boolean selectMode;
    /**
     * Cached by updateSelectAllState and read by the select-all click to decide whether to fill or
     * clear the selection.
     */
    private boolean allSelected;

    private LinearLayout selectionBar;
    private ImageView closeButton;
    private TextView selectedCountText;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;

    private Toolbar toolbar;
    private TextView titleText;
    private FileListAdapter adapter;

    private View singleItemButton;
    private View deleteButton;

    private View moreButton;
    private View emptyView;
    private SearchBar batchPanel;
    private View selectionPanel;

    /**
     * Wraps one file in a list so the per-item share uses the same multi-send path as the bottom
     * bar. The list is cleared after sending; the intent already holds its own list of Uris.
     */
    private void shareFile(File file) {
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        shareFiles(files);
        files.clear();
    }


    private void shareFiles(List list) {
        try {
            ArrayList arrays = new ArrayList(list.size());
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            Iterator iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    intent.setType("*/*");
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrays);
                    // Request code 1000 is matched in onActivityResult, which leaves select mode
                    // when the share returns.
                    startActivityForResult(intent, 1000);
                    return;
                }
                File file1 = (File) iterator.next();
                Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context, context.getString(R.string.fileprovider), file1) : Uri.fromFile(file1);
                arrays.add(uri);
            }
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Flips the row's checkbox first and then reads its new state, so a checked box adds the file
     * and an unchecked one removes it. The count label, action buttons and select-all state are
     * then refreshed.
     */
    private void toggleItemSelection(FileViewHolder holder) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            selectedFiles.add(holder.file);
        } else {
            selectedFiles.remove(holder.file);
        }
        updateSelectionCount();
        updateSelectAllState();
    }

    private void updateSelectAllState() {
        // True when every listed file is selected. With an empty list and nothing selected this is
        // also true, so the label shows deselect.
        allSelected = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(allSelected ? R.drawable.select_all_checked : R.drawable.select_all_unchecked);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorSecondary());
        selectAllText.setText(allSelected ? R.string.deselect : R.string.select_all);
    }


    /**
     * The order matters: onMenuItemClick marks the last entry as checked only when it is sort_by.
     */
    private int[] getPopupMenuIds() {
        return new int[]{
            R.string.edit,
            R.string.sort_by
        };
    }

    /**
     * Search and more are hidden in select mode and otherwise shown only when the list has items.
     */
    private void updateMenuVisibility() {
        if (isSelectMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(adapter.getItemCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(adapter.getItemCount() != 0);
        }
        // The divider is hidden only when there are items and select mode is off; it shows in
        // every other case.
        rootView.findViewById(R.id.list_divider).setVisibility(adapter.getItemCount() != 0 && !isSelectMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * Skips the call when the adapter has not been created yet. It pushes the mode and selection
     * and redraws every row.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.setEditMode(selectMode);
            adapter.setSelectedFiles(selectedFiles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rename needs exactly one selected file, while share and delete need at least one. For
     * example, with 3 files selected rename is disabled and share and delete are enabled. The
     * label is built from the count in both branches.
     */
    private void updateSelectionCount() {
        int count = selectedFiles.size();
        selectedCountText.setText(count != 0 ? String.format(getString(R.string.selected_count), count) : String.format(getString(R.string.selected_count), 0));
        boolean hasOne = count == 1;
        singleItemButton.setEnabled(hasOne);
        ThemeManager.getInstance().applyViewTheme(singleItemButton, hasOne);
        rootView.findViewById(R.id.select_share).setEnabled(count > 0);
        ThemeManager.getInstance().applyViewTheme(rootView.findViewById(R.id.select_share), count > 0);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyViewTheme(deleteButton, count > 0);
    }

    /**
     * Does nothing if already in select mode. Each call in this class passes false, so rename and
     * delete stay visible. The selection count is not updated here, so callers call
     * updateSelectionCount afterwards.
     */
    private void enterSelectMode(boolean hideSingleActions) {
        if (!selectMode) {
            selectMode = true;
            selectionBar.setVisibility(View.VISIBLE);
            selectionPanel.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon((Drawable) null);
            titleText.setText((CharSequence) null);
            updateMenuVisibility();
            int visibility = hideSingleActions ? View.GONE : View.VISIBLE;
            singleItemButton.setVisibility(visibility);
            deleteButton.setVisibility(visibility);
            updateSelectAllState();
            updateAdapter();
            // If search is open, the toolbar is restored through openBatchPanel so the selection
            // bar is not covered.
            if (isBatchPanelOpen()) {
                openBatchPanel();
            }
        }
    }

    /**
     * Maps the stored sort key to a popup index: "fileName" gives 0, "totalSize" 1, "date" 2 and
     * "type" 3. A missing or unknown value gives 2, the same as the "date" default.
     */
    private int sortKeyToIndex(String key) {
        String str = AppPreferences.getInstance().getString(key, "date");
        if ("date".equals(str)) {
            return 2;
        }
        if ("fileName".equals(str)) {
            return 0;
        }
        if ("totalSize".equals(str)) {
            return 1;
        }
        if ("type".equals(str)) {
            return 3;
        }
        return 2;
    }

    /**
     * Reloads the file list from the store using the saved sort key, then redraws the rows and
     * refreshes the search bar. It is called after any rename, delete or sort change so the list
     * matches the disk.
     */
    private void applySortOrder() {
        String key = AppPreferences.getInstance().getString("prisario_offline_web_sort_by", "date");
        adapter.setFiles(OfflineWebStore.getInstance().listOfflineFiles(key));
        updateAdapter();
        batchPanel.refresh();
    }

    /**
     * The empty view is hidden while search is open or when there are files. An empty list also
     * forces select mode off, for example after deleting every file.
     */
    private void refreshEmptyView() {
        updateMenuVisibility();
        emptyView.setVisibility(isBatchPanelOpen() || adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if (adapter.getItemCount() <= 0) {
            exitSelectMode();
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.layout_offline_file;
    }

    /**
     * Restores state before the adapter is built, so the new adapter gets the restored selection
     * and mode.
     */
    @Override protected void onViewCreated2(View view, LayoutInflater layoutInflater, Bundle bundle) {
        if (bundle != null) {
            // The selection is read from BundleStorage only when a saved Bundle exists, which
            // means this is a recreation.
            List list = (List) BundleStorage.get(keySelectFile, true);
            if (list != null) {
                selectedFiles.addAll(list);
            }
            selectMode = bundle.getBoolean(keyCheckModule, false);
        }
        selectionBar = (LinearLayout) view.findViewById(R.id.select_bar);
        closeButton = (ImageView) view.findViewById(R.id.select_close);
        closeButton.setOnClickListener(this);
        selectedCountText = (TextView) view.findViewById(R.id.select_count);
        view.findViewById(R.id.select_all_layout).setOnClickListener(this);
        selectAllIcon = (AppCompatImageView) view.findViewById(R.id.select_all_icon);
        selectAllText = (TextView) view.findViewById(R.id.select_all_text);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleText = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view2) {
                context.onBackPressed();
            }
        });
        // The menu is inflated before updateMenuVisibility runs, because that method looks up
        // menu_search and menu_more by id.
        toolbar.inflateMenu(R.menu.menu_offline_file);
        toolbar.setOnMenuItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter(context);
        adapter.setEditMode(selectMode);
        adapter.setSelectedFiles(selectedFiles);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        selectionPanel = view.findViewById(R.id.bottom_bar);
        singleItemButton = view.findViewById(R.id.select_rename);
        singleItemButton.setOnClickListener(this);
        view.findViewById(R.id.select_share).setOnClickListener(this);
        deleteButton = view.findViewById(R.id.select_delete);
        deleteButton.setOnClickListener(this);
        moreButton = view.findViewById(R.id.select_more);
        moreButton.setOnClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        batchPanel = new SearchBar(this, view);
        batchPanel.resetSearchInput();
        // The files are loaded before refreshEmptyView so the empty state is judged on the real
        // item count.
        applySortOrder();
        refreshEmptyView();
        // selectMode is reset first because enterSelectMode does nothing when the flag is already
        // true. Without the reset, the restored selection bar and panel would never become
        // visible.
        if (selectMode) {
            selectMode = false;
            enterSelectMode(false);
            updateSelectionCount();
        }
    }

    /**
     * Re-applies the theme to the toolbar, the title and the search and more icons. Each icon is
     * tinted with LightingColorFilter, which multiplies by the text color and adds 1. A vector
     * that fails to load keeps its old icon.
     */
    @Override public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarColor());
        Menu menu = toolbar.getMenu();
        MenuItem findItem = menu.findItem(R.id.menu_search);
        MenuItem findItem2 = menu.findItem(R.id.menu_more);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_search, context.getTheme());
        VectorDrawableCompat drawable2 = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_more, context.getTheme());
        if (drawable != null) {
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            findItem.setIcon(drawable);
        }
        if (drawable2 != null) {
            drawable2.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            findItem2.setIcon(drawable2);
        }
        batchPanel.updateBackground();
        updateAdapter();
    }

    /**
     * Handles clicks on the selection bar and the bottom panel; dispatch is by view id.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_close) {
            exitSelectMode();
        } else if (id == R.id.select_all_layout) {
            // Select-all acts as a toggle. It always clears the selection, then adds every file
            // only if not all were selected before, so a second click empties it.
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(adapter.getFiles());
            }
            updateSelectionCount();
            updateSelectAllState();
            updateAdapter();
            updateMenuVisibility();
        } else {
            if (id == R.id.select_rename) {
                // Rename needs exactly one selected file; after it is confirmed, select mode ends
                // and the list reloads to show the new name.
                if (selectedFiles.size() == 1) {
                    BrowserDialogs.showRenameFileDialog(context, selectedFiles.get(0), new BrowserDialogs.DialogCallback() {
                        public void onConfirm() {
                            exitSelectMode();
                            applySortOrder();
                        }

                        public void onCancel() {

                        }

                        public void onDismiss() {

                        }
                    });
                }
            } else if (id == R.id.select_share) {
                if (selectedFiles.size() == 0) {
                    ToastUtil.show(context, R.string.select_at_least_one_item);
                } else {
                    shareFiles(selectedFiles);
                }
            } else if (id == R.id.select_delete) {
                // Delete asks for confirmation first; with nothing selected it shows a toast and
                // returns.
                if (selectedFiles.isEmpty()) {
                    ToastUtil.show(context, R.string.select_at_least_one_item);
                    return;
                }
                DialogHelper.Builder builder = BrowserUtils2.createDialogBuilder(context);
                builder.title = context.getString(R.string.delete);
                builder.message = context.getString(R.string.delete_selected_file_tip);
                builder.negativeText = context.getString(R.string.cancel);
                builder.positiveText = context.getString(R.string.ok);
                builder.positiveListener = new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Files are removed from the store and from the adapter's list before
                        // exitSelectMode, because that call clears selectedFiles and the removal
                        // would then match nothing.
                        OfflineWebStore.getInstance().deleteFiles(selectedFiles);
                        adapter.getFiles().removeAll(selectedFiles);
                        exitSelectMode();
                        refreshEmptyView();
                        dialogInterface.dismiss();
                    }
                };
                DialogHelper.show(context, builder);
            } else if (id == R.id.select_more) {
                // The more menu applies only to a single selection. Its three entries map to
                // positions 0, 1 and 2 in the callback below.
                if (selectedFiles.size() == 1) {
                    int[] items = {
                        R.string.browser_download_item_open,
                        R.string.browser_download_item_open_by,
                        R.string.browser_download_item_copy_link
                    };
                    ItemPopupMenu popupMenu = new ItemPopupMenu(context, items, true);
                    popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                        public void onDismiss() {
                        }
                    });
                    popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                        public void onItemSelected(int i) {
                            switch (i) {
                                case 0:
                                    EventBus.getDefault().post(new OpenItemEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                                    return;
                                case 1:
                                    EventBus.getDefault().post(new OpenLinkEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                                    return;
                                case 2:
                                    // Copies the file Uri as text, confirms with a toast and
                                    // leaves select mode.
                                    ClipboardHelper.copyText(context, Uri.fromFile(selectedFiles.get(0)).toString());
                                    ToastUtil.show(context, ToastMessages.copy_success);
                                    exitSelectMode();
                                    return;
                                default:
                                    return;
                            }
                        }
                    });
                    int[] location = new int[2];
                    selectionPanel.getLocationOnScreen(location);
                    // 8388661 = Gravity.TOP | Gravity.END; shown above the bottom bar, three rows high
                    popupMenu.showAtLocation(view, 8388661, 0, (location[1] - getResources().getDimensionPixelSize(R.dimen.popup_item_height) * 3) - 19);
                }
            }
        }
    }

    /**
     * Handles the toolbar menu.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Search goes through handleBack, which leaves select mode and opens the search bar; false
        // is still returned.
        if (itemId == R.id.menu_search) {
            handleBack();
            return false;
        } else if (itemId != R.id.menu_more) {
            return false;
        } else {
            // The popup is anchored to the menu item's action view. If that view is not in the
            // toolbar, nothing is shown and false is returned.
            View findViewById = toolbar.findViewById(item.getItemId());
            if (findViewById == null) {
                return false;
            }
            int[] popupMenuIds = getPopupMenuIds();
            ItemPopupMenu popupMenu = new ItemPopupMenu(context, popupMenuIds, true);
            popupMenu.setOnItemChooseListener(this);
            // Builds one flag per entry with only the last (sort_by) set, and passes them to the
            // popup.
            if (popupMenuIds[popupMenuIds.length - 1] == R.string.sort_by) {
                boolean[] checkedFlags = new boolean[popupMenuIds.length];
                Arrays.fill(checkedFlags, false);
                checkedFlags[popupMenuIds.length - 1] = true;
                popupMenu.setCheckedFlags(checkedFlags);
            }
            int[] location = new int[2];
            findViewById.getLocationOnScreen(location);
            // y is the item's top plus its height, so the popup opens just below the more button.
            popupMenu.showAtLocation(findViewById, 8388661, 0, location[1] + findViewById.getHeight());
            return true;
        }
    }

    @Override public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The file list is kept outside the bundle
        BundleStorage.put(keySelectFile, selectedFiles);
        // The mode flag goes in the Bundle, while the file list is stored separately on the line
        // above.
        bundle.putBoolean(keyCheckModule, selectMode);
    }

    /**
     * Public and safe to call when not in select mode, because it does nothing then. It restores
     * the back icon and title, clears the selection, redraws rows and, if search is open, calls
     * closeBatchPanel, which focuses the search bar.
     */
    public void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            selectionBar.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            titleText.setText(R.string.browser_file);
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
            updateMenuVisibility();
            selectionPanel.setVisibility(View.GONE);
            selectedFiles.clear();
            updateSelectAllState();
            updateAdapter();
            if (isBatchPanelOpen()) {
                closeBatchPanel();
            }
        }
    }

    /**
     * Leaves select mode first so the search bar opens over the normal toolbar, then opens search
     * if the bar exists.
     */
    public void handleBack() {
        if (selectMode) {
            exitSelectMode();
        }
        if (batchPanel != null) {
            batchPanel.openSearch();
        }
    }

    /**
     * After closing search the empty view is shown only when an adapter exists and holds no files.
     */
    public void onSearchClosed() {
        if (batchPanel != null) {
            batchPanel.closeSearch();
        }
        updateMenuVisibility();
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Finishes the host activity; used after opening a file from the per-row menu.
     */
    public void closeHost() {
        context.finish();
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Despite its name this calls restoreToolbar on the search bar; enterSelectMode uses it when
     * search is open.
     */
    public void openBatchPanel() {
        if (batchPanel != null) {
            batchPanel.restoreToolbar();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Reports false until the search bar has been created in onViewCreated2.
     */
    public boolean isBatchPanelOpen() {
        if (batchPanel != null) {
            return batchPanel.isSearching();
        }
        return false;
    }

    public void closeBatchPanel() {
        if (batchPanel != null) {
            batchPanel.focusSearch();
        }
    }

    /**
     * A tap on a row's more icon opens the per-file menu. A tap elsewhere toggles the row in
     * select mode, or otherwise opens the file.
     */
    @Override public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof FileViewHolder) {
            final FileViewHolder holder = (FileViewHolder) viewHolder;
            if (view.getId() == R.id.itemMore) {
                // Entries are indexed 0 to 5 in the callback: open, open with, copy link, rename,
                // share, delete.
                int[] items = {
                    R.string.browser_download_item_open,
                    R.string.browser_download_item_open_by,
                    R.string.browser_download_item_copy_link,
                    R.string.description_rename,
                    R.string.share,
                    R.string.delete
                };
                ItemPopupMenu popupMenu = new ItemPopupMenu(context, items, true);
                popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                    public void onDismiss() {

                    }
                });
                popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                    public void onItemSelected(int position) {

                        switch (position) {
                            case 0:
                                // Open and open-with post their events and then finish the host
                                // activity.
                                EventBus.getDefault().post(new OpenItemEvent(Uri.fromFile(holder.file).toString()));
                                closeHost();
                                return;
                            case 1:
                                EventBus.getDefault().post(new OpenLinkEvent(Uri.fromFile(holder.file).toString()));
                                closeHost();
                                return;
                            case 2:
                                ClipboardHelper.copyText(context, Uri.fromFile(holder.file).toString());
                                ToastUtil.show(context, ToastMessages.copy_success);
                                exitSelectMode();
                                return;
                            case 3:
                                // Rename reloads the list only when the dialog is confirmed.
                                BrowserDialogs.showRenameFileDialog(context, holder.file, new BrowserDialogs.DialogCallback() {
                                    public void onConfirm() {
                                        applySortOrder();
                                    }

                                    public void onCancel() {
                                    }

                                    public void onDismiss() {
                                    }
                                });
                                return;
                            case 4:
                                shareFile(holder.file);
                                return;
                            case 5:
                                BrowserDialogs.showConfirmDialog(context, new BrowserDialogs.DialogCallback() {
                                    public void onConfirm() {
                                        // Deletes the file directly on disk and reloads only when
                                        // File.delete reports success; a failed delete leaves the
                                        // list unchanged.
                                        if (holder.file.delete()) {
                                            applySortOrder();
                                        }
                                    }

                                    public void onCancel() {

                                    }

                                    public void onDismiss() {

                                    }
                                }, getString(R.string.delete_file_tip));
                                return;
                            default:
                        }
                    }
                });
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup's top lines up with the tapped icon's top edge.
                popupMenu.showAtLocation(view, 8388661, 0, location[1]);
                return;
            }
            if (selectMode) {
                toggleItemSelection(holder);
            } else {
                // Posts a FileOpenRequest with code 101 and goes back. If building or posting the
                // request throws, an open-failed toast is shown instead.
                try {
                    FileOpenRequest request = new FileOpenRequest();
                    request.setUri(Uri.fromFile(holder.file).toString(), 101);
                    EventBus.getDefault().post(request);
                    context.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context, R.string.open_fail);
                }
            }
        }
    }

    /**
     * A long press outside select mode selects the pressed file and enters select mode, then
     * refreshes the count, since enterSelectMode does not. Inside select mode it toggles the row.
     * It always returns true, so the press is consumed even for other holder types.
     */
    @Override public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof FileViewHolder) {
            FileViewHolder holder = (FileViewHolder) viewHolder;
            if (selectMode) {
                toggleItemSelection(holder);
            } else {
                selectedFiles.add(holder.file);
                enterSelectMode(false);
                updateSelectionCount();
            }
        }
        return true;
    }

    /**
     * Returns false, so touch events are never consumed here.
     */
    @Override public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Any return from the share chooser (request 1000) ends select mode, whatever the result code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            exitSelectMode();
        }
    }

    /**
     * Handles picks from the toolbar more menu, identified by the string id of the entry.
     */
    @Override public void onItemChosen(int itemTextId, int position) {
        int itemCount = adapter.getItemCount();
        if (itemTextId == R.string.edit) {
            // Edit does nothing on an empty list. With exactly one file it preselects that file;
            // with more it enters select mode with nothing selected.
            if (itemCount == 0) {
                return;
            }
            if (itemCount == 1) {
                selectedFiles.addAll(adapter.getFiles());
            }
            enterSelectMode(false);
            updateSelectionCount();
        } else if (itemTextId == R.string.sort_by) {
            if (itemCount <= 0) {
                return;
            }
            // The saved sort key is turned into the index that the popup shows as selected.
            int index = sortKeyToIndex("prisario_offline_web_sort_by");
            ListPopup listPopup = new ListPopup(context, SORT_OPTIONS, true);
            listPopup.setSelectedIndex(index);
            listPopup.setTextSize(14);
            listPopup.setIconSize(20);
            listPopup.setItemListener(new ListPopup.OnItemSelectedListener() {
                public void onItemSelected(int position) {

                    // Positions 0 to 2 store "fileName", "totalSize" and "date". Any other
                    // position leaves the preference alone, but the list is still reloaded.
                    if (position == 0) {
                        AppPreferences.getInstance().putString2("prisario_offline_web_sort_by", "fileName");
                    } else if (position == 1) {
                        AppPreferences.getInstance().putString2("prisario_offline_web_sort_by", "totalSize");
                    } else if (position == 2) {
                        AppPreferences.getInstance().putString2("prisario_offline_web_sort_by", "date");
                    }
                    applySortOrder();
                }
            });
            // The sort popup opens below the more button when its view exists; otherwise it falls
            // back to showing against the toolbar.
            View findViewById = toolbar.findViewById(R.id.menu_more);
            if (findViewById != null) {
                int[] location = new int[2];
                findViewById.getLocationOnScreen(location);
                listPopup.showAt(findViewById, 8388661, 0, location[1] + findViewById.getHeight());
                return;
            }
            listPopup.show(toolbar);
        }
    }
}
