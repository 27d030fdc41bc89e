/*
 * Lists downloads split into unfinished and finished records, with a MIME-category filter bar,
 * sorting, a multi-select edit mode and per-item actions (open, rename, share, copy link, delete).
 * onViewCreated2 wires the views and calls reloadData; loadData fills a LoadResult from
 * DownloadDao according to the stored sort preference, and onDataLoaded hands it to the adapter,
 * rebuilds the category bar and updates the empty state. editMode, selectedItems and filterMime
 * are the shared state, and saveAdapterState copies them into the adapter after each change.
 * Deletions decrement per-category counts and rebuild the bar when a category empties. A package
 * broadcast receiver deletes the last opened APK after it is installed.
 */
package app.bookmark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.adapter.DownloadViewHolder;
import app.browser.AppPreferences;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import app.browser.MimeTypeUtil;
import app.browser.tabs.BaseFragment;
import app.browser.ui.ActionBarController;
import app.util.BundleStorage;
import app.text.ClipboardHelper;
import dialog.DialogHelper;
import app.dialog2.ItemPopupMenu;
import app.dialog2.ListPopup;
import app.download.DownloadDao;
import app.download.DownloadManager2;
import app.model.DownloadRecord;
import app.download.queue.DownloadQueue;
import app.download.service.DownloadController;
import executor.BackgroundExecutor;
import app.list.DownloadAdapter;
import app.list.FileTypeAdapter;
import app.listener.ItemClickListener;
import weblib.ToastMessages;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.MenuIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import util.AppConfig;
import app.util.DelayedExecutor;
import app.util.ListUtils;
import app.util.ToastUtil;

import com.prisario.browser.activity.DownloadActivity;
import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, long-click and touch listener for both the download list and the category
 * list, telling them apart by holder type. It also handles the toolbar menu and the popup menus.
 */
public class DownloadListFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, ItemClickListener, ItemPopupMenu.ItemChooseCallback {
    private Toolbar toolbar;
    private TextView titleText;
    private DownloadAdapter downloadAdapter;
    /**
     * This is the same list object the adapter receives through setSelectedItems, so adding or
     * removing here changes which rows the adapter sees as selected. It is saved through
     * BundleStorage across recreation.
     */
    private final ArrayList selectedItems;
    private TextView countText;
    private TextView selectAllText;
    /**
     * Set by updateSelectionUi and read by the select-all button, which clears the selection when
     * this is true and selects every task otherwise.
     */
    private boolean allSelected;
    private View deleteButton;
    private View renameButton;
    /**
     * The record last opened through openFile. packageReceiver compares its archive's package name
     * with installed packages.
     */
    private DownloadRecord selectedTask;
    private View bottomBar;
    private LinearLayout selectionBar;
    private AppCompatImageView selectAllIcon;
    private View emptyView;
    private boolean editMode;
    /**
     * BundleStorage key for the saved selection, built from the class name so it stays distinct
     * from other users of the storage.
     */
    private final String selectFileKey;
    private final String checkModuleKey;
    private ActionBarController actionBar;
    private RecyclerView categoryList;
    private FileTypeAdapter categoryAdapter;
    /**
     * Either "all" or a category string from MimeTypeUtil.toCategory. It is passed to the
     * adapter's setFilter and reset to "all" when its category runs out of items.
     */
    public String filterMime;
    /**
     * Maps each category string to the number of tasks in it. refreshCategories fills it, and
     * deleteFile and deleteFiles count it down.
     */
    private HashMap mimeCounts;
    /**
     * The order matters: getSortIndex and the sort popup's listener both use positions 0 to 3 for
     * name, size, date and type.
     */
    private static final int[] sortItemIds = new int[]{StringRes.sortByName, StringRes.sortBySize, StringRes.sortByDate, StringRes.sortByType};
    /**
     * Guards against registering the receiver twice, because both onCreate and onViewCreated2 call
     * registerPackageReceiver.
     */
    private boolean receiverRegistered;
    // Deletes the last opened APK once its package has been installed, if the user enabled it.
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing unless the auto-delete preference is on and a file has been opened,
            // since selectedTask is only set in openFile.
            if (AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false) && selectedTask != null) {
                String dataString = intent.getDataString();
                // Reads the package name from the downloaded archive itself, so the APK file must
                // still exist at filePath when the broadcast arrives; otherwise apkInfo is null.
                PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(selectedTask.filePath, PackageManager.GET_ACTIVITIES);
                // Install broadcasts carry a "package:<name>" data string, so it is compared with
                // the archive's package name behind that prefix.
                if (apkInfo != null && dataString != null && dataString.equals("package:" + apkInfo.packageName)) {
                    // Removes the task and its file, then pushes the current state to the adapter
                    // and refreshes the empty view and menu.
                    deleteFile(selectedTask);
                    saveAdapterState();
                    updateEmptyState();
                }
            }

        }
    };

    /**
     * Starts outside edit mode with the "all" filter, an empty selection and no receiver
     * registered.
     */
    public DownloadListFragment() {
        selectFileKey = DownloadListFragment.class.getName() + ".KEY_SELECT_FILE";
        checkModuleKey = "KEY_CHECK_MODULE";
        filterMime = "all";
        selectedItems = new ArrayList();
        receiverRegistered = false;
    }

    /**
     * hideActions hides the rename and delete buttons; every caller here passes false. The editMode
     * guard turns repeated calls into no-ops.
     */
    private void enterEditMode(boolean hideActions) {
        if (!editMode) {
            editMode = true;
            // Shows the selection bar in place of the toolbar's back icon and title, hides the
            // reset and more items through updateMenuState, and shows the bottom action bar.
            selectionBar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(null);
            titleText.setText((CharSequence) null);
            updateMenuState();
            bottomBar.setVisibility(View.VISIBLE);
            renameButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
            // Refreshes the select-all icon and text against the current selection before pushing
            // editMode and the selection into the adapter so rows show checkboxes.
            updateSelectionUi();
            saveAdapterState();
            // Keeps the category bar showing if it was already shown; exitEditMode calls
            // showActionBar in the same case.
            if (isCategoryVisible()) {
                showCategoryList();
            }

        }
    }

    /**
     * Maps the stored sort preference to its index in sortItemIds, so the sort popup can mark the
     * current choice. For example, "totalSize" gives 1, and an unknown or missing value falls back
     * to 2, the date entry, matching the "date" default.
     */
    private int getSortIndex() {
        String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("date".equals(sortBy)) {
            return 2;
        } else if ("fileName".equals(sortBy)) {
            return 0;
        } else if ("totalSize".equals(sortBy)) {
            return 1;
        } else {
            return "type".equals(sortBy) ? 3 : 2;
        }
    }

    /**
     * The toolbar's more menu lists select and then sort. onMenuItemClick depends on sort being
     * last to give it the checked mark.
     */
    private int[] getPopupMenuIds() {
        return new int[]{StringRes.select, StringRes.sort};
    }

    /**
     * Carries the result of loadData to onDataLoaded: files holds the unfinished records and
     * otherFiles the finished ones.
     */
    public class LoadResult {
        private List files;
        private List otherFiles;
    }

    /**
     * Rebuilds the category bar from every task in the adapter, and also recounts mimeCounts from
     * zero.
     */
    private void refreshCategories() {
        try {
            List allTasks = downloadAdapter.getAllTasks();
            List mimeList = new ArrayList();
            mimeCounts = new HashMap<>();

            for (Object item : sortByType(allTasks)) {
                DownloadRecord task = (DownloadRecord) item;
                String category = MimeTypeUtil.toCategory(task.extra instanceof ProgressExtra1 ? ((ProgressExtra1) task.extra).mMimeType : "*/*");
                if (!mimeCounts.containsKey(category)) {
                    mimeList.add(category);
                    mimeCounts.put(category, 1);
                } else {
                    mimeCounts.put(category, (Integer) mimeCounts.get(category) + 1);
                }
            }

            categoryAdapter = new FileTypeAdapter(context, mimeList, this);
            categoryList.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            // A single category gives nothing to filter by, so the bar is hidden. For example, if
            // all five tasks are images, mimeList has one entry and the bar is gone; one image and
            // one video show it.
            categoryList.setVisibility(mimeList.size() < 2 ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {

        }

    }

    /**
     * Used by the name, size and date sorts; the adapter receives unfinished then finished, in the
     * same order as onDataLoaded.
     */
    private void setListData(List downloadingTask, List finishedTask) {
        downloadAdapter.setTasks(downloadingTask, finishedTask);
        actionBar.notifyDataChanged();
    }

    /**
     * Runs on the calling thread, here the BackgroundExecutor, for both database queries. Only the
     * adapter update is posted to the UI thread, because views may not be touched from a
     * background thread.
     */
    private void loadSortedFiles(boolean ascending, final String sortBy) {
        final List unfinished = DownloadDao.queryUnfinishedSorted(ascending, sortBy);
        final List finished = DownloadDao.queryFinishedSorted(ascending, sortBy);
        context.runOnUiThread(() -> setListData(unfinished, finished));
    }

    /**
     * loadByType passes the unfinished list first, so the adapter still receives unfinished then
     * finished despite the parameter names.
     */
    private void setListDataFromTypes(List finishedList, List unfinishedList) {
        downloadAdapter.setTasks(finishedList, unfinishedList);
        actionBar.notifyDataChanged();
    }

    /**
     * Queries both lists without ordering (false) and then ranks them with sortByType before
     * posting to the UI thread.
     */
    private void loadByType() {
        final List files = sortByType(DownloadDao.queryUnfinished(false));
        final List finishedfiles = sortByType(DownloadDao.queryFinished(false));
        context.runOnUiThread(() -> setListDataFromTypes(files, finishedfiles));
    }

    private void loadByTypeAsync() {
        BackgroundExecutor.getInstance().execute(this::loadByType);
    }

    /**
     * Pushes editMode, the shared selection list and the current filter into the adapter. Callers
     * run it after changing any of these so the list redraws consistently. It is skipped before
     * onViewCreated2 creates the adapter.
     */
    private void saveAdapterState() {
        if (downloadAdapter != null) {
            downloadAdapter.setSelectable(editMode);
            downloadAdapter.setSelectedItems(selectedItems);
            downloadAdapter.setFilter(filterMime);
        }

    }

    private void updateSelectionUi() {
        // The hosting DownloadActivity, when that is the host, is told the current selection size.
        int selectedSize = ListUtils.size(selectedItems);
        if (context instanceof DownloadActivity) {
            ((DownloadActivity) context).onProgress(selectedSize);
        }

        // The select-all state is a count comparison. Three selected out of three tasks marks all
        // selected, two out of three does not, and zero out of zero also counts as all selected.
        allSelected = selectedSize == downloadAdapter.getTaskCount();
        selectAllIcon.setImageResource(allSelected ? DrawableIds.iconChecked : DrawableIds.iconUnchecked);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorSecondary());
        selectAllText.setText(allSelected ? StringRes.deselectAll : StringRes.selectAll);
    }

    /**
     * Opens the finished download whose tag came in the "download_progress_tag" argument. It runs
     * after each data load, because the finished list must already be in the adapter to be
     * searched.
     */
    private void openTaggedDownload() {
        if (getArguments() != null) {
            final String tag = getArguments().getString("download_progress_tag", null);
            if (!TextUtils.isEmpty(tag)) {
                for (final DownloadRecord task : (List<DownloadRecord>) downloadAdapter.getFinishedTasks()) {
                    if (tag.equals(task.tag)) {
                        // The 200 ms delay lets the list settle after loading before the viewer
                        // starts. Only the first record with the matching tag is opened.
                        DelayedExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openFile(task);
                            }
                        }, 200L);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Remembering the task here is what lets packageReceiver delete an installed APK later.
     */
    private void openFile(DownloadRecord task) {
        selectedTask = task;

        try {
            // If the file is gone from disk, the stale record is removed and the user is told,
            // instead of a viewer being started on a missing path.
            if (!DownloadDao.fileExists(task)) {
                ToastUtil.show(context, StringRes.fileNotExist);
                deleteFile(task);
                exitEditMode();
                updateEmptyState();
                return;
            }

            String mimeType = task.extra instanceof ProgressExtra1 ? ((ProgressExtra1) task.extra).mMimeType : "*/*";
            Intent intent = BrowserUtils2.createOpenIntentWithType(context, task, mimeType);
            startActivity(intent);
            // Marks the record as opened and stores it, then reapplies the filter so the adapter
            // redraws the row with its new state.
            if (task.extra instanceof ProgressExtra1) {
                ((ProgressExtra1) task.extra).isOpenedFile = 1;
                DownloadDao.update(task);
                downloadAdapter.setFilter(filterMime);
            }
        } catch (Exception ignored) {
            try {
                Intent intent = BrowserUtils2.createOpenIntent(context, task);
                startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Clears every task in the download manager and then empties the adapter. Callers refresh the
     * empty state afterwards.
     */
    private void clearDownloads() {
        DownloadManager2.getInstance().clearTasks();
        if (downloadAdapter != null) {
            downloadAdapter.clearTasks();
        }

    }

    /**
     * Removes one task from the download manager, the adapter and the action bar's items, and then
     * keeps mimeCounts in step.
     */
    private void deleteFile(DownloadRecord task) {
        try {
            DownloadManager2.getInstance().removeTask(task);
            if (downloadAdapter != null) {
                downloadAdapter.removeTask(task);
            }

            if (actionBar != null) {
                ArrayList tasks = new ArrayList();
                tasks.add(task);
                actionBar.removeItems(tasks);
            }

            String fileKey = MimeTypeUtil.toCategory(((ProgressExtra1) task.extra).mMimeType);
            // A category with more than one item just loses one from its count. For example,
            // images at 3 become 2 and the bar stays as it is. Deleting the last image instead
            // resets an "image" filter to "all" and rebuilds the bar, which drops that chip.
            if (mimeCounts.containsKey(fileKey) && (Integer) mimeCounts.get(fileKey) > 1) {
                mimeCounts.put(fileKey, (Integer) mimeCounts.get(fileKey) - 1);
            } else {
                if (filterMime.equals(fileKey)) {
                    filterMime = "all";
                }

                refreshCategories();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * The batch form of deleteFile. All tasks are removed first, and the category bookkeeping runs
     * per item afterwards.
     */
    private void deleteFiles(ArrayList fileList) {
        try {
            DownloadManager2.getInstance().removeTasks(fileList);
            if (downloadAdapter != null) {
                downloadAdapter.removeTasks(fileList);
            }

            if (actionBar != null) {
                actionBar.removeItems(fileList);
            }

            boolean rebuild = false;
            for (Object item : fileList) {
                DownloadRecord task = (DownloadRecord) item;
                String itemGroup = MimeTypeUtil.toCategory(((ProgressExtra1) task.extra).mMimeType);
                // A category missing from mimeCounts is treated like its last item. The filter is
                // reset if needed and the bar is rebuilt once after the batch.
                if (mimeCounts.containsKey(itemGroup) && (Integer) mimeCounts.get(itemGroup) > 1) {
                    mimeCounts.put(itemGroup, (Integer) mimeCounts.get(itemGroup) - 1);
                } else {
                    if (filterMime.equals(itemGroup)) {
                        filterMime = "all";
                    }

                    rebuild = true;
                }
            }

            if (rebuild) {
                refreshCategories();
            }
        } catch (Exception e) {
            // Unlike deleteFile, a failure here is printed instead of silently ignored.
            e.printStackTrace();
        }

    }

    /**
     * Outside edit mode, the reset and more items appear only when there are tasks. In edit mode
     * both are hidden, because the selection bar takes over.
     */
    private void updateMenuState() {
        if (isEditMode()) {
            toolbar.getMenu().findItem(ViewIds.actionReset).setVisible(false);
            toolbar.getMenu().findItem(ViewIds.actionMore).setVisible(false);
        } else {
            toolbar.getMenu().findItem(ViewIds.actionReset).setVisible(downloadAdapter.getTaskCount() != 0);
            toolbar.getMenu().findItem(ViewIds.actionMore).setVisible(downloadAdapter.getTaskCount() != 0);
        }

        // The header view is hidden only when there are tasks and selection is off. So it shows
        // both for an empty list and during edit mode.
        rootView.findViewById(ViewIds.headerView).setVisibility(downloadAdapter.getTaskCount() != 0 && !isEditMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * Call after anything that can change the task count. When the list becomes empty it also
     * leaves edit mode, since nothing is left to select.
     */
    private void updateEmptyState() {
        updateMenuState();
        // The empty view stays hidden while the category bar is shown, even with zero tasks.
        emptyView.setVisibility(!isCategoryVisible() && downloadAdapter.getTaskCount() <= 0 ? View.VISIBLE : View.GONE);
        if (downloadAdapter.getTaskCount() <= 0) {
            exitEditMode();
        }

    }

    private void updateSelectionCount() {
        int selected = selectedItems.size();
        // With no selection the count string is formatted with 0.
        countText.setText(selected != 0 ? String.format(getString(StringRes.selectedCount), selected) : String.format(getString(StringRes.selectedCount), 0));
        // Rename is enabled only when exactly one item is selected; share and delete need at least
        // one.
        renameButton.setEnabled(selected == 1);
        ThemeManager.getInstance().applyViewTheme(renameButton, selected == 1);
        rootView.findViewById(ViewIds.shareButton).setEnabled(selected > 0);
        ThemeManager.getInstance().applyViewTheme(rootView.findViewById(ViewIds.shareButton), selected > 0);
        deleteButton.setEnabled(selected > 0);
        ThemeManager.getInstance().applyViewTheme(deleteButton, selected > 0);
    }

    /**
     * Shares the files of the given records through the system chooser. The request code 900
     * brings onActivityResult back to leave edit mode.
     */
    private void shareFiles(List tasks) {
        try {
            ArrayList uriList = new ArrayList<>(tasks.size());
            for (Object task : tasks) {
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    fileUri = FileProvider.getUriForFile(context, context.getString(StringRes.fileProviderAuthority), new File(((DownloadRecord) task).filePath));
                } else {
                    fileUri = Uri.fromFile(new File(((DownloadRecord) task).filePath));
                }

                uriList.add(fileUri);
            }

            Intent shareIntent;
            if (tasks.size() == 1) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(((DownloadRecord) tasks.get(0)).extra instanceof ProgressExtra1 ? ((ProgressExtra1) ((DownloadRecord) tasks.get(0)).extra).mMimeType : "*/*");
                shareIntent.putExtra("android.intent.extra.STREAM", (Parcelable) uriList.get(0));
            } else {
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriList);
            }

            startActivityForResult(shareIntent, 900);
        } catch (Exception e) {
            AppConfig.logError("DownloadLog", e);
        }

    }

    /**
     * Wraps one record in a list for shareFiles. Clearing the list afterwards does not affect the
     * intent, which already holds the URIs.
     */
    private void shareFile(DownloadRecord task) {
        final List fileList = new ArrayList();
        fileList.add(task);
        shareFiles(fileList);
        fileList.clear();
    }

    /**
     * Asks for confirmation and, only on confirm, deletes the row's task, reapplies the filter and
     * refreshes the empty state.
     */
    private void showDeleteItemDialog(final DownloadViewHolder holder) {
        BrowserDialogs.showConfirmDialog(context, new BrowserDialogs.DialogCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
                deleteFile(holder.task);
                downloadAdapter.setFilter(filterMime);
                updateEmptyState();
            }

            @Override
            public void onCancel() {
            }
        }, getString(StringRes.deleteFileMessage));
    }

    /**
     * Builds the per-row popup. Finished rows get open, copy link, rename, share and delete; other
     * rows only get copy link and delete. The listener receives the position in this array, not a
     * string id.
     */
    private void showItemMenu(final DownloadViewHolder holder, View anchor, final boolean finished) {
        int[] menuItemIds = finished ? new int[]{StringRes.open, StringRes.copyLink, StringRes.rename, StringRes.share, StringRes.delete} : new int[]{StringRes.copyLink, StringRes.delete};
        ItemPopupMenu popupMenu = new ItemPopupMenu(context, menuItemIds, true);
        popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
            @Override
            public void onDismiss() {
            }
        });
        popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
            @Override
            public void onItemSelected(int itemId) {
                // For finished rows, positions 0 to 4 are open, copy link, rename, share and
                // delete, checked from the outside in.
                if (finished) {
                    if (itemId != 0) {
                        if (itemId != 1) {
                            if (itemId != 2) {
                                if (itemId != 3) {
                                    if (itemId == 4) {
                                        showDeleteItemDialog(holder);
                                    }
                                } else {
                                    shareFile(holder.task);
                                }
                            } else {
                                // Before renaming, a missing file is handled like in openFile: the
                                // record is dropped, edit mode ends and the empty state is
                                // refreshed.
                                try {
                                    if (!DownloadDao.fileExists(holder.task)) {
                                        ToastUtil.show(context, StringRes.fileNotExist);
                                        deleteFile(holder.task);
                                        exitEditMode();
                                        updateEmptyState();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                BrowserDialogs.showRenameDownloadDialog(context, holder.task, new BrowserDialogs.DialogCallback() {
                                    @Override
                                    public void onDismiss() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // After a rename the row is rebound, and the whole list is
                                        // reloaded with the stored sort so the new name lands in
                                        // its sorted place. Name sorts ascending, type reloads by
                                        // type, and size or date sort descending, matching
                                        // loadData.
                                        holder.bind(holder.task);
                                        String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                        if ("type".equals(sortBy)) {
                                            loadByTypeAsync();
                                        } else if ("fileName".equals(sortBy)) {
                                            loadSortedFilesInBackground(true, sortBy);
                                        } else {
                                            loadSortedFilesAsync(sortBy);
                                        }

                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            ClipboardHelper.copy(context, holder.task.url);
                            ToastUtil.show(context, ToastMessages.copySuccess);
                        }
                    } else {
                        openFile(holder.task);
                    }
                } else if (itemId != 0) {
                    if (itemId == 1) {
                        showDeleteItemDialog(holder);
                    }
                } else {
                    ClipboardHelper.copy(context, holder.task.url);
                    ToastUtil.show(context, ToastMessages.copySuccess);
                }

            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Shows the popup with its top at the anchor's on-screen y position, aligned to the end
        // edge.
        popupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    /**
     * Used by the toolbar's reset item. It leaves edit mode, resets the action bar and clears the
     * category filter.
     */
    public void resetFilter() {
        if (editMode) {
            exitEditMode();
        }

        if (actionBar != null) {
            actionBar.reset();
        }

        filterMime = "all";
        // Passing -1 leaves no category chip selected, which matches the "all" filter.
        categoryAdapter.toggleSelection(-1);
        downloadAdapter.setFilter(filterMime);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses enterEditMode only if it is active. It restores the back icon, title and toolbar
     * theme, and empties the shared selection before pushing state to the adapter.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectionBar.setVisibility(View.GONE);
            toolbar.setNavigationIcon(DrawableIds.iconBack);
            titleText.setText(StringRes.downloads);
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
            updateMenuState();
            bottomBar.setVisibility(View.GONE);
            // The selection is cleared before updateSelectionUi and saveAdapterState run, so the
            // adapter and select-all icon both see an empty selection.
            selectedItems.clear();
            updateSelectionUi();
            saveAdapterState();
            if (isCategoryVisible()) {
                showActionBar();
            }

        }
    }

    /**
     * Hides the action bar, refreshes the menu, and shows the empty view when the adapter exists
     * and holds zero tasks.
     */
    public void updateViewState() {
        if (actionBar != null) {
            actionBar.hide();
        }

        updateMenuState();
        emptyView.setVisibility(downloadAdapter != null && downloadAdapter.getTaskCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public DownloadAdapter getDownloadAdapter() {
        return downloadAdapter;
    }

    public void showCategoryList() {
        if (actionBar != null) {
            actionBar.showCategories();
        }

    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The category bar counts as shown only when the action bar controller exists and reports it
     * shown.
     */
    public boolean isCategoryVisible() {
        return actionBar != null && actionBar.isCategoriesShown();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        DownloadController controller;
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder taskViewHolder = (DownloadViewHolder) holder;
            if (editMode) {
                toggleSelection(taskViewHolder);
            } else {
                // The progress control drives the queue controller for the tag: statuses 0 and 3
                // start it, 1 and 2 pause it, 4 resumes it, and any other status does nothing.
                // Nothing happens if the queue has no controller for that tag.
                if (view.getId() == ViewIds.itemProgress) {
                    Log.d("DownloadLog", "mFile.status = " + taskViewHolder.task.status);
                    controller = DownloadQueue.getInstance().getTask(taskViewHolder.task.tag);
                    if (controller != null) {
                        switch (taskViewHolder.task.status) {
                            case 0:
                            case 3:
                                controller.start();
                                break;
                            case 1:
                            case 2:
                                controller.pause();
                                break;
                            case 4:
                                controller.resume();
                                break;
                        }
                    }

                    return;
                }

                // Status 5 gets the full menu with open, rename and share, and a plain tap on such
                // a row opens its file.
                if (view.getId() == ViewIds.itemMore) {
                    showItemMenu(taskViewHolder, view, taskViewHolder.task.status == 5);
                    return;
                }

                if (taskViewHolder.task.status == 5) {
                    openFile(taskViewHolder.task);
                    return;
                }
            }
        }

        // A category tap leaves edit mode and toggles that chip. If the tap deselected the chip,
        // getSelectedPosition is -1 and the filter falls back to "all".
        if (holder instanceof FileTypeAdapter.FileTypeHolder) {
            updateViewState();
            exitEditMode();
            categoryAdapter.toggleSelection(position);
            filterMime = categoryAdapter.getSelectedPosition() == -1 ? "all" : ((FileTypeAdapter.FileTypeHolder) holder).getItem();
            downloadAdapter.setFilter(filterMime);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChosen(int itemId, int position) {
        int taskCount = downloadAdapter.getTaskCount();
        if (itemId == StringRes.sort && taskCount != 0) {
            // The sort popup opens with the current preference pre-selected through getSortIndex.
            int currentIndex = getSortIndex();
            ListPopup listPopup = new ListPopup(context, sortItemIds, true);
            listPopup.setSelectedIndex(currentIndex);
            listPopup.setTextSize(14);
            listPopup.setIconSize(20);
            listPopup.setItemListener(new ListPopup.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int itemId) {
                    // Each choice starts the reload in the background and then stores the
                    // preference. Name sorts ascending, size and date descending, and type by
                    // rank, which is the same rule loadData applies on the next load.
                    if (itemId == 0) {
                        loadSortedFilesInBackground(true, "fileName");
                        AppPreferences.getInstance().putString2("prisario_download_sort_by", "fileName");
                    } else if (itemId == 1) {
                        loadSortedFilesAsync("totalSize");
                        AppPreferences.getInstance().putString2("prisario_download_sort_by", "totalSize");
                    } else if (itemId == 2) {
                        loadSortedFilesAsync("date");
                        AppPreferences.getInstance().putString2("prisario_download_sort_by", "date");
                    } else if (itemId == 3) {
                        loadByTypeAsync();
                        AppPreferences.getInstance().putString2("prisario_download_sort_by", "type");
                    }

                }
            });
            View menuButton = toolbar.findViewById(ViewIds.actionMore);
            // Places the sort popup just below the more button. If the button cannot be found, it
            // is shown from the activity's popup anchor instead.
            if (menuButton != null) {
                int[] location = new int[2];
                menuButton.getLocationOnScreen(location);
                listPopup.showAt(menuButton, Gravity.TOP | Gravity.END, 0, location[1] + menuButton.getHeight());
            } else {
                listPopup.show(context.findViewById(ViewIds.popupAnchor));
            }
        }

        if (itemId == StringRes.select && taskCount != 0) {
            // With exactly one task, entering selection pre-selects it, so the bottom actions are
            // usable at once.
            if (taskCount == 1) {
                List allTasks = downloadAdapter.getAllTasks();
                selectedItems.addAll(allTasks);
            }

            enterEditMode(false);
            updateSelectionCount();
        }

        // Clearing everything asks first. On confirm it clears the download manager and adapter,
        // then pushes state and refreshes the empty view, which also ends edit mode.
        if (itemId == StringRes.clearAll) {
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
            builder.title = context.getString(StringRes.clearAllTitle);
            builder.message = context.getString(StringRes.clearAllMessage);
            builder.negativeText = context.getString(StringRes.cancel);
            builder.positiveText = context.getString(StringRes.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearDownloads();
                    saveAdapterState();
                    updateEmptyState();
                    dialogInterface.dismiss();
                }
            };
            DialogHelper.show(context, builder);
        }

    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder taskHolder = (DownloadViewHolder) holder;
            if (editMode) {
                toggleSelection(taskHolder);
            } else {
                selectedItems.add(taskHolder.task);
                enterEditMode(false);
                updateSelectionCount();
            }
        }

        return true;
    }

    /**
     * Descending form of loadSortedFilesInBackground, used for the size and date sorts.
     */
    public void loadSortedFilesAsync(String sortBy) {
        loadSortedFilesInBackground(false, sortBy);
    }

    public void loadSortedFilesInBackground(boolean ascending, final String sortBy) {
        BackgroundExecutor.getInstance().execute(() -> loadSortedFiles(ascending, sortBy));
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code used by shareFiles, so returning from a share leaves edit mode.
        if (requestCode == 900) {
            exitEditMode();
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.selectionClose) {
            exitEditMode();
        } else if (viewId == ViewIds.selectAllButton) {
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(downloadAdapter.getAllTasks());
            }

            updateSelectionCount();
            updateSelectionUi();
            updateMenuState();
            saveAdapterState();
        } else {
            if (viewId == ViewIds.renameButton) {
                // The rename button does nothing unless exactly one item is selected.
                if (selectedItems.size() == 1) {
                    try {
                        if (!DownloadDao.fileExists((DownloadRecord) selectedItems.get(0))) {
                            ToastUtil.show(context, StringRes.fileNotExist);
                            deleteFile((DownloadRecord) selectedItems.get(0));
                            exitEditMode();
                            updateEmptyState();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BrowserDialogs.showRenameDownloadDialog(context, (DownloadRecord) selectedItems.get(0), new BrowserDialogs.DialogCallback() {
                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm() {
                            // Leaves edit mode first, then reloads with the stored sort so the
                            // renamed file moves to its sorted position.
                            exitEditMode();
                            String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                            if ("type".equals(sortBy)) {
                                loadByTypeAsync();
                            } else if ("fileName".equals(sortBy)) {
                                loadSortedFilesInBackground(true, sortBy);
                            } else {
                                loadSortedFilesAsync(sortBy);
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                return;
            }

            if (viewId == ViewIds.shareButton) {
                if (selectedItems.size() == 0) {
                    ToastUtil.show(context, StringRes.noFileSelected);
                } else {
                    shareFiles(selectedItems);
                }

                return;
            }

            if (viewId == ViewIds.deleteButton) {
                if (selectedItems.isEmpty()) {
                    ToastUtil.show(context, StringRes.noFileSelected);
                    return;
                }

                DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
                builder.title = context.getString(StringRes.delete);
                builder.message = context.getString(StringRes.deleteSelectedMessage);
                builder.negativeText = context.getString(StringRes.cancel);
                builder.positiveText = context.getString(StringRes.confirm);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the whole selection in one batch before edit mode clears the
                        // list, because deleteFiles reads selectedItems.
                        deleteFiles(selectedItems);
                        exitEditMode();
                        updateEmptyState();
                        dialogInterface.dismiss();
                    }
                };
                DialogHelper.show(context, builder);
                return;
            }

            // The more button only reacts with exactly one item selected. It offers open (position
            // 0) and copy link (position 1), and either choice ends edit mode afterwards.
            if (viewId == ViewIds.moreButton && selectedItems.size() == 1) {
                int[] menuItemIds = new int[]{StringRes.open, StringRes.copyLink};
                ItemPopupMenu itemPopupMenu = new ItemPopupMenu(context, menuItemIds, true);
                itemPopupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                    @Override
                    public void onDismiss() {
                    }
                });
                itemPopupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                    @Override
                    public void onItemSelected(int itemId) {
                        if (itemId != 0) {
                            if (itemId != 1) {
                                return;
                            }
                            ClipboardHelper.copy(context, ((DownloadRecord) selectedItems.get(0)).url);
                            ToastUtil.show(context, ToastMessages.copySuccess);
                        } else {
                            openFile((DownloadRecord) selectedItems.get(0));
                        }

                        exitEditMode();
                    }
                });
                int[] locationOnScreen = new int[2];
                bottomBar.getLocationOnScreen(locationOnScreen);
                // Places the two-item popup above the bottom bar.
                itemPopupMenu.showAtLocation(view, Gravity.TOP | Gravity.END, 0, locationOnScreen[1] - getResources().getDimensionPixelSize(DimenIds.popupItemHeight) * 2 - 19);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
    }

    /**
     * Listens for added or replaced packages; the "package" data scheme is required, or these
     * broadcasts would not match the filter.
     */
    private void registerPackageReceiver() {
        if (context != null && !receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addDataScheme("package");
            // Registered on the activity from onCreate and onViewCreated2, and unregistered in
            // onDestroyView.
            context.registerReceiver(packageReceiver, intentFilter);
            receiverRegistered = true;
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with registerPackageReceiver.
        if (context != null && receiverRegistered) {
            context.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }

        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.actionReset) {
            resetFilter();
            return false;
        } else if (menuItem.getItemId() != ViewIds.actionMore) {
            return false;
        } else {
            View anchor = toolbar.findViewById(ViewIds.actionMore);
            if (anchor == null) {
                return false;
            } else {
                int[] menuItemIds = getPopupMenuIds();
                ItemPopupMenu itemPopupMenu = new ItemPopupMenu(context, menuItemIds, true);
                boolean[] checkedStates;
                // Only the sort entry is shown as checked, and only when it is the last entry in
                // the menu, as getPopupMenuIds arranges.
                if (menuItemIds[menuItemIds.length - 1] == StringRes.sort) {
                    checkedStates = new boolean[menuItemIds.length];
                    Arrays.fill(checkedStates, false);
                    checkedStates[menuItemIds.length - 1] = true;
                    itemPopupMenu.setCheckedFlags(checkedStates);
                }

                itemPopupMenu.setOnItemChooseListener(this);
                int[] locationOnScreen = new int[2];
                anchor.getLocationOnScreen(locationOnScreen);
                itemPopupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, locationOnScreen[1] + anchor.getHeight());
                return true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleStorage.save(selectFileKey, selectedItems);
        outState.putBoolean("KEY_CHECK_MODULE", editMode);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentDownload;
    }

    @Override
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Restores the saved selection and edit flag. The restored records are appended to
        // selectedItems, which the adapter then shares.
        if (savedInstanceState != null) {
            List files = (List) BundleStorage.restore(selectFileKey, true);
            if (files != null) {
                selectedItems.addAll(files);
            }

            editMode = savedInstanceState.getBoolean("KEY_CHECK_MODULE", false);
        }

        selectionBar = rootView.findViewById(ViewIds.selectionBar);
        rootView.findViewById(ViewIds.selectionClose).setOnClickListener(this);
        countText = rootView.findViewById(ViewIds.selectionCount);
        rootView.findViewById(ViewIds.selectAllButton).setOnClickListener(this);
        selectAllIcon = rootView.findViewById(ViewIds.selectAllIcon);
        selectAllText = rootView.findViewById(ViewIds.selectAllText);
        toolbar = rootView.findViewById(ViewIds.toolbar);
        titleText = rootView.findViewById(ViewIds.toolbarTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        toolbar.inflateMenu(MenuIds.downloadMenu);
        toolbar.setOnMenuItemClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.downloadList);
        // setHasFixedSize lets the list skip re-measuring itself when adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        downloadAdapter = new DownloadAdapter(context);
        downloadAdapter.setSelectable(editMode);
        downloadAdapter.setSelectedItems(selectedItems);
        downloadAdapter.setClickListener(this);
        recyclerView.setAdapter(downloadAdapter);
        bottomBar = rootView.findViewById(ViewIds.bottomBar);
        renameButton = rootView.findViewById(ViewIds.renameButton);
        renameButton.setOnClickListener(this);
        rootView.findViewById(ViewIds.shareButton).setOnClickListener(this);
        deleteButton = rootView.findViewById(ViewIds.deleteButton);
        deleteButton.setOnClickListener(this);
        rootView.findViewById(ViewIds.moreButton).setOnClickListener(this);
        emptyView = rootView.findViewById(ViewIds.emptyView);
        actionBar = new ActionBarController(this, rootView);
        actionBar.init();
        categoryList = rootView.findViewById(ViewIds.categoryList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
        registerPackageReceiver();
        // editMode is cleared first because enterEditMode returns early when the flag is already
        // set. Clearing it makes a restored edit mode rebuild the selection bar and buttons.
        if (editMode) {
            editMode = false;
            enterEditMode(false);
            updateSelectionCount();
        }
        // Starts loading after every view and the action bar exist, since onDataLoaded touches the
        // adapter, the category list and the empty view.
        reloadData();
    }

    @Override
    protected Object loadData() {
        LoadResult result = new LoadResult();
        String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("type".equals(sortBy)) {
            result.files = sortByType(DownloadDao.queryUnfinished(false));
            result.otherFiles = sortByType(DownloadDao.queryFinished(false));
        } else if ("fileName".equals(sortBy)) {
            result.files = DownloadDao.queryUnfinishedSorted(true, sortBy);
            result.otherFiles = DownloadDao.queryFinishedSorted(true, sortBy);
        } else {
            result.files = DownloadDao.queryUnfinishedSorted(false, sortBy);
            result.otherFiles = DownloadDao.queryFinishedSorted(false, sortBy);
        }

        return result;
    }

    public void showActionBar() {
        if (actionBar != null) {
            actionBar.showBar();
        }

    }

    @Override
    protected void onDataLoaded(Object result) {
        LoadResult loadResult = (LoadResult) result;
        downloadAdapter.setTasks(loadResult.files, loadResult.otherFiles);
        actionBar.notifyDataChanged();
        refreshCategories();
        updateEmptyState();
        openTaggedDownload();
    }

    // Ranks each task by its MIME type and sorts the list by that rank.
    public List sortByType(List tasks) {
        for (int i = 0; i < tasks.size(); ++i) {
            DownloadRecord task = (DownloadRecord) tasks.get(i);
            String mimeType = task.extra instanceof ProgressExtra1 ? ((ProgressExtra1) task.extra).mMimeType : "*/*";
            if (TextUtils.isEmpty(mimeType)) {
                task.sortOrder = 7;
            } else if (mimeType.startsWith("audio")) {
                task.sortOrder = 3;
            } else if (mimeType.startsWith("image")) {
                task.sortOrder = 1;
            } else if (mimeType.startsWith("text")) {
                task.sortOrder = 6;
            } else if (mimeType.startsWith("video")) {
                task.sortOrder = 2;
            } else if (mimeType.equals("application/vnd.android.package-archive")) {
                task.sortOrder = 5;
            } else if (mimeType.contains("pdf")) {
                task.sortOrder = 4;
            } else {
                task.sortOrder = 7;
            }
        }

        Collections.sort(tasks, new Comparator<DownloadRecord>() {
            @Override
            public int compare(DownloadRecord task1, DownloadRecord task2) {
                return task1.sortOrder - task2.sortOrder;
            }
        });
        return tasks;
    }

    /**
     * Flips the row's checkbox and adds or removes its task in the shared selection, then
     * refreshes the select-all state and the count and buttons.
     */
    public void toggleSelection(DownloadViewHolder holder) {
        boolean checked = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(checked);
        if (checked) {
            selectedItems.add(holder.task);
        } else {
            selectedItems.remove(holder.task);
        }

        updateSelectionUi();
        updateSelectionCount();
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarColor());
        Menu menu = toolbar.getMenu();
        MenuItem newWindowItem = menu.findItem(ViewIds.actionReset);
        MenuItem moreOptionsItem = menu.findItem(ViewIds.actionMore);
        VectorDrawableCompat newWindowIcon = VectorDrawableCompat.create(context.getResources(), DrawableIds.iconReset, context.getTheme());
        VectorDrawableCompat moreOptionsIcon = VectorDrawableCompat.create(context.getResources(), DrawableIds.iconMore, context.getTheme());
        if (newWindowIcon != null) {
            // LightingColorFilter multiplies each channel by the theme's major text color, tinting
            // the vector icon; it is skipped when the drawable could not be created.
            newWindowIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            newWindowItem.setIcon(newWindowIcon);
        }

        if (moreOptionsIcon != null) {
            moreOptionsIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            moreOptionsItem.setIcon(moreOptionsIcon);
        }

        actionBar.refreshTheme();
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }

        saveAdapterState();
    }
}
