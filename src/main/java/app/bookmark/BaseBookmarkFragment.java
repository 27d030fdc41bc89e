/*
 * Shows one bookmark folder as a list and lets the user open, select, share, move, back up, import
 * and delete its entries. The folder shown is the id at the top of the shared
 * BaseTabFragment.backStack: loadData reads it, onDataLoaded fills the adapter with folders first
 * and then bookmarks, and goBack or a folder click change it and reload. onViewCreated2 must bind
 * the views and the adapter before any data arrives, because the load, restore and selection
 * methods all write to those views. Check mode is held in isCheckMode and selectedItems, and
 * refreshAdapter pushes both into the adapter. Subclasses fill in the empty hooks (onViewReady,
 * onSelectionChanged, onFolderOpened and the others) and may supply an anchor for the action mode
 * controller.
 */
package app.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookmarkDetailViewHolder;
import app.backup.BookmarkBackupTask;
import app.backup.BookmarkImportTask;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import app.browser.DragSortCallback;
import app.browser.FragmentTransactions;
import app.browser.tabs.BaseTabFragment;
import app.browser.ui.ActionModeController;
import app.browser.ui.AppState;
import app.util.ListUtils;
import app.util.ToastUtil;
import executor.BackgroundExecutor;
import dialog.DialogHelper;
import app.dialog2.ItemPopupMenu;
import app.event.BatchCopyEvent;
import app.event.BatchShareEvent;
import app.event.BookmarkBackupEvent;
import app.event.BookmarkImportEvent;
import app.event.FileOpenRequest;
import app.event.ItemDetailEvent;
import app.event.OpenItemEvent;
import app.event.OpenLinkEvent;
import org.greenrobot.eventbus.EventBus;
import app.list.BookmarkAdapter;
import app.listener.ItemClickListener;
import weblib.ToastMessages;
import app.resids.AnimIds;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.util.BundleStorage;
import app.text.ClipboardHelper;
import task.TaskRunner;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the bookmark list screen: it handles the list's item clicks and the bottom bar's
 * buttons itself, and subclasses react through the empty protected hooks.
 */
public abstract class BaseBookmarkFragment extends BaseTabFragment implements View.OnClickListener, ItemClickListener {
    public final String fragmentTag = "com.android.fragment.BookmarkFragment";
    public final String selectDataKey = "com.android.fragment.BookmarkFragment.SELECT_DATA_KEY";

    public RecyclerView recyclerView;
    public BookmarkAdapter adapter;
    /**
     * True while items show checkboxes and taps toggle selection instead of opening; it is reset
     * to false in onViewCreated2 and may be restored from the saved Bundle afterwards.
     */
    protected boolean isCheckMode;
    /**
     * Created in onViewCreated2 with a DragSortCallback whose swipe is disabled, so rows can only
     * be reordered by dragging, started from onItemTouch.
     */
    protected ItemTouchHelper itemTouchHelper;
    /**
     * Cached by updateSelectionUi; the select-all click reads it to decide whether to select
     * everything or clear the selection.
     */
    protected boolean allSelected;
    protected View emptyView;
    protected View bottomBar;
    protected AppCompatImageView selectAllIcon;
    protected TextView selectAllText;
    protected View shareButton;
    protected View deleteButton;
    protected View moveButton;
    protected View moreButton;
    /**
     * Set only by startActionMode; while it is non-null and active, onDataLoaded keeps the empty
     * view hidden and skips sorting.
     */
    public ActionModeController actionMode;
    /**
     * Holds BookmarkItem objects. restoreItems and onDataLoaded may replace it with the saved
     * list.
     */
    protected ArrayList selectedItems = new ArrayList<>();

    /**
     * Pops the current folder id off the shared back stack, lets the subclass react, then reloads
     * so loadData reads the new top of the stack, which is the parent folder.
     */
    public void goBack() {
        BaseTabFragment.backStack.pop();
        onBackNavigated();
        reloadData();
    }

    /**
     * Does nothing when there is no adapter or the list is empty. Callers that want an item
     * preselected, such as onItemLongClick and the restore paths, put it into selectedItems before
     * calling, so updateSelectionUi counts it.
     */
    public void enterCheckMode() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        isCheckMode = true;
        onCheckModeChanged(true);
        onSelectionChanged();
        updateSelectionUi();
        setBottomBarVisible(true);
        refreshAdapter();
        if (isActionModeActive()) {
            updateEmptyView();
        }
    }

    /**
     * Check mode is closed first so its selection and bottom bar do not stay up under the
     * controller. The base getActionAnchorView returns null, so nothing starts unless a subclass
     * supplies an anchor view.
     */
    public void startActionMode() {
        if (isCheckMode) {
            exitCheckMode();
        }
        View anchorView = getActionAnchorView();
        if (anchorView == null) {
            return;
        }
        if (getParentFragment() instanceof PlaceholderFragment) {
            ((PlaceholderFragment) getParentFragment()).setUserVisible(true);
        }
        // The controller is started, synced with the selection, refreshed and only then attached;
        // the order matters because every call works on the same instance.
        actionMode = new ActionModeController(this, anchorView, rootView);
        actionMode.start();
        actionMode.syncSelection();
        actionMode.refreshState();
        actionMode.attach();
    }

    /**
     * Does nothing if check mode is already off. The selection is cleared before the hooks run so
     * that listeners and updateSelectionUi see a count of zero.
     */
    public void exitCheckMode() {
        if (isCheckMode) {
            isCheckMode = false;
            selectedItems.clear();
            onCheckModeChanged(false);
            onSelectionChanged();
            updateSelectionUi();
            setBottomBarVisible(false);
            refreshAdapter();
        }
    }

    public void updateEmptyView() {
        if (actionMode != null) {
            actionMode.updateLayout();
        }
        View view = emptyView;
        BookmarkAdapter adapter = this.adapter;
        // A null adapter hides the empty view, and emptyView must already be bound by
        // onViewCreated2.
        view.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the hosting activity; the open actions call it after posting their event so the
     * browser shows the page.
     */
    public void finishActivity() {
        context.finish();
    }

    /**
     * Default gives no anchor, which makes startActionMode return early; subclasses override it to
     * enable action mode.
     */
    public View getActionAnchorView() {
        return null;
    }

    /**
     * Writes each item as its title and then its URL, one per line, and drops the final newline.
     * For A at a and B at b the result is "A\na\nB\nb". It needs at least one item: with an empty
     * list lastIndexOf gives -1 and deleteCharAt throws. The callers shown pass one item or a
     * non-empty selection.
     */
    public String buildShareText(List items) {
        StringBuilder share = new StringBuilder();
        for (Object data : items) {
            share.append(((BookmarkItem) data).getTitle())
                    .append("\n")
                    .append(((BookmarkItem) data).getUrl())
                    .append("\n");
        }
        share.deleteCharAt(share.lastIndexOf("\n"));
        return share.toString();
    }

    protected void onViewReady(View fragmentView) {
    }

    public boolean isCheckMode() {
        return isCheckMode;
    }

    /**
     * Action mode counts only when a controller exists and reports itself active; a controller
     * left over in a finished state does not count.
     */
    public boolean isActionModeActive() {
        return actionMode != null && actionMode.isActive();
    }

    /**
     * Hands the current selectedItems reference to the adapter every time, because restoreItems
     * and onDataLoaded can replace that field with a different list object.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setEditMode(isCheckMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same as onDataLoaded for a saved item list, but keeps the saved order and shows
     * the empty view even while action mode is active.
     */
    protected void restoreItems(List items) {
        if (adapter != null) {
            adapter.setItems(items);
            if (actionMode != null) {
                actionMode.refreshState();
            }
            if (isCheckMode) {
                // The saved selection replaces the current list before enterCheckMode, so the
                // count, the select-all state and the checkboxes all reflect the restored items.
                ArrayList savedSelection = (ArrayList) BundleStorage.get("com.android.fragment.BookmarkFragment.SELECT_DATA_KEY", true);
                if (savedSelection != null) {
                    selectedItems = savedSelection;
                }
                enterCheckMode();
            }
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            onSelectionChanged();
            refreshAdapter();
        }
    }

    protected void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onSelectionChanged() {
    }

    public void onSelectedCountChanged(int count) {
    }

    protected void onBackNavigated() {
    }

    protected void onFolderOpened(String title) {
    }

    protected void onCheckModeChanged(boolean checked) {
    }

    /**
     * Wraps one bookmark in a list and sends it through the same share path. The list is cleared
     * only after the intent's text has already been built from it.
     */
    public void shareItem(BookmarkItem bookmark) {
        List shareItems = new ArrayList<>();
        shareItems.add(bookmark);
        shareItems(shareItems);
        shareItems.clear();
    }

    /**
     * Sends the items as plain text through the system chooser. Request code 700 brings the result
     * back to onActivityResult, which then leaves check mode.
     */
    public void shareItems(List items) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", context.getString(StringRes.share));
        intent.putExtra("android.intent.extra.TEXT", buildShareText(items));
        startActivityForResult(Intent.createChooser(intent, context.getString(StringRes.share)), 700);
    }

    /**
     * Builds one of two popup menus for a row's more button. A folder (position 1) gets three
     * entries and a bookmark gets eight. In both menus the index passed to onItemSelected is the
     * entry's place in the array given to ItemPopupMenu.
     */
    private void showBookmarkPopupMenu(final View anchorView, final BookmarkItem bookmark) {
        ItemPopupMenu popupMenu;
        int[] anchorLocation = new int[2];
        // Position 1 is the folder marker; every other value gets the bookmark menu.
        if (bookmark.getPosition() == 1) {
            popupMenu = new ItemPopupMenu(context,
                    new int[]{
                            StringRes.edit,
                            StringRes.move,
                            StringRes.delete
                    }, true
            );
            popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
            popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            deleteItem(bookmark);
                            break;
                        case 1:
                            List folderItems = new ArrayList<>();
                            folderItems.add(bookmark);
                            // Opens the folder picker over the current screen with this single
                            // item as the list of items to move.
                            FragmentTransactions.addFragment((AppCompatActivity) context,
                                    new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, folderItems),
                                    "BookmarkFolderTreeFragment",
                                    AnimIds.enter, AnimIds.exit
                            );
                            break;
                        case 2:
                            BrowserDialogs.showConfirmDialog(context, new BrowserDialogs.DialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    // The folder delete runs on a background thread. Only the
                                    // reload is sent back to the UI thread, and the change event
                                    // is posted from the worker thread after the delete.
                                    TaskRunner.runInBackground(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookmarkDatabase.getInstance().deleteFolder(bookmark);
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            reloadData();
                                                        }
                                                    });
                                                    postBookmarkChanged();
                                                }
                                            });
                                }

                                @Override
                                public void onDismiss() {
                                }
                            }, getString(StringRes.deleteConfirmMessage));
                            break;
                    }
                }
            });
            // Only the vertical screen coordinate of the anchor is used; the menu is aligned to
            // the top end with no horizontal offset.
            anchorView.getLocationOnScreen(anchorLocation);
        } else {
            popupMenu = new ItemPopupMenu(context,
                    new int[]{
                            StringRes.open,
                            StringRes.openInBackground,
                            StringRes.openInNewTab,
                            StringRes.copyLink,
                            StringRes.edit,
                            StringRes.move,
                            StringRes.share,
                            StringRes.delete
                    }, true
            );
            popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
            popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            // Each open entry posts its event with the URL and then saves the
                            // bookmark with its create time set to now. Entries 0 and 2 also close
                            // the activity, while entry 1 keeps the list open.
                            EventBus.getDefault().post(new OpenItemEvent(bookmark.getUrl()));
                            bookmark.setCreateTime(System.currentTimeMillis());
                            BookmarkDatabase.getInstance().updateBookmark(bookmark);
                            finishActivity();
                            break;
                        case 1:
                            EventBus.getDefault().post(new ItemDetailEvent(bookmark.getUrl()));
                            bookmark.setCreateTime(System.currentTimeMillis());
                            BookmarkDatabase.getInstance().updateBookmark(bookmark);
                            break;
                        case 2:
                            EventBus.getDefault().post(new OpenLinkEvent(bookmark.getUrl()));
                            bookmark.setCreateTime(System.currentTimeMillis());
                            BookmarkDatabase.getInstance().updateBookmark(bookmark);
                            finishActivity();
                            break;
                        case 3:
                            // Copies the URL and confirms with a toast; check mode is closed after
                            // that even though the copy does not use the selection.
                            ClipboardHelper.copyToClipboard(context, bookmark.getUrl());
                            ToastUtil.show(context, ToastMessages.copied);
                            exitCheckMode();
                            break;
                        case 4:
                            editItem(bookmark);
                            break;
                        case 5:
                            List folderItems = new ArrayList<>();
                            folderItems.add(bookmark);
                            FragmentTransactions.addFragment((AppCompatActivity) context,
                                    new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, folderItems),
                                    "BookmarkFolderTreeFragment",
                                    AnimIds.enter, AnimIds.exit
                            );
                            break;
                        case 6:
                            shareItem(bookmark);
                            break;
                        case 7:
                            // Same confirm, background delete and reload flow as the folder menu,
                            // but it deletes a single bookmark instead of a folder.
                            BrowserDialogs.showConfirmDialog(context, new BrowserDialogs.DialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    TaskRunner.runInBackground(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookmarkDatabase.getInstance().deleteBookmark(bookmark);
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            reloadData();
                                                        }
                                                    });
                                                    postBookmarkChanged();
                                                }
                                            });
                                }

                                @Override
                                public void onDismiss() {
                                }
                            }, getString(StringRes.deleteConfirmMessage));
                            break;
                    }
                }
            });
            anchorView.getLocationOnScreen(anchorLocation);
        }
        // Both branches set anchorLocation before this line, so the y offset is the anchor's
        // position on screen.
        popupMenu.showAtLocation(anchorView, Gravity.TOP | Gravity.END, 0, anchorLocation[1]);
    }

    /**
     * Opens the edit dialog. Only on confirm does it leave check mode and reload, so a cancelled
     * edit keeps the current selection and list.
     */
    public void editItem(BookmarkItem bookmark) {
        BrowserDialogs.showEditBookmarkDialog(context, this, bookmark, new BrowserDialogs.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                exitCheckMode();
                reloadData();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Opens the BrowserDialogs rename dialog for the bookmark. On confirm it leaves check mode and
     * reloads, and cancel or dismiss change nothing.
     */
    public void deleteItem(BookmarkItem bookmark) {
        BrowserDialogs.showRenameBookmarkDialog(context, this, bookmark, new BrowserDialogs.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                exitCheckMode();
                reloadData();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Flips the row's checkbox, then reads its new state to decide whether the bookmark is added
     * to the selection or removed from it. The selection UI is then recomputed, so the bottom bar
     * buttons follow the new count.
     */
    private void toggleItemSelection(BookmarkDetailViewHolder viewHolder) {
        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
        if (viewHolder.checkBox.isChecked()) {
            selectedItems.add(viewHolder.bookmark);
        } else {
            selectedItems.remove(viewHolder.bookmark);
        }
        onSelectionChanged();
        updateSelectionUi();
    }

    /**
     * Gathers URLs from the selection. A plain bookmark (position 0) adds its own URL, and any
     * other entry is expanded through collectLeafBookmarks by its id. For example, one bookmark
     * plus a folder holding two bookmarks adds three URLs. The database is read on the caller's
     * thread.
     */
    private void appendSelectedUrls(BatchShareEvent event) {
        for (Object selectedItem : selectedItems) {
            BookmarkItem bookmark = (BookmarkItem) selectedItem;
            if (bookmark.getPosition() == 0) {
                event.addUrl(bookmark.getUrl());
                continue;
            }
            List allFolderBookmarks = new ArrayList<>();
            BookmarkDatabase.getInstance().collectLeafBookmarks(allFolderBookmarks, bookmark.getId());
            for (Object bookmarkItem : allFolderBookmarks) {
                BookmarkItem current = (BookmarkItem) bookmarkItem;
                event.addUrl(current.getUrl());
            }
        }
    }

    /**
     * Uses the same expansion as appendSelectedUrls, but fills a BatchCopyEvent with the URLs
     * instead.
     */
    private void appendSelectedTitles(BatchCopyEvent event) {
        for (Object selectedItem : selectedItems) {
            BookmarkItem bookmark = (BookmarkItem) selectedItem;
            if (bookmark.getPosition() == 0) {
                event.addUrl(bookmark.getUrl());
                continue;
            }
            List allFolderBookmarks = new ArrayList<>();
            BookmarkDatabase.getInstance().collectLeafBookmarks(allFolderBookmarks, bookmark.getId());
            for (Object bookmarkItem : allFolderBookmarks) {
                BookmarkItem current = (BookmarkItem) bookmarkItem;
                event.addUrl(current.getUrl());
            }
        }
    }

    /**
     * Returns true for an empty selection as well. updateSelectionUi combines it with a non-zero
     * count, so sharing stays disabled when nothing is selected.
     */
    private boolean noFolderSelected() {
        for (Object selectedItem : selectedItems) {
            BookmarkItem bookmark = (BookmarkItem) selectedItem;
            // 1 marks a folder
            if (bookmark.getPosition() == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs the select-all views and bottom bar buttons bound by onViewCreated2. With 5 rows and 5
     * selected, allSelected becomes true and the label offers deselect-all. With 0 rows and 0
     * selected the counts also match, so allSelected is true there too.
     */
    private void updateSelectionUi() {
        int count = ListUtils.size(selectedItems);
        onSelectedCountChanged(count);
        boolean hasSelection = count != 0;
        boolean allSelectedNow = adapter != null && count == adapter.getItemCount();
        this.allSelected = allSelectedNow;
        selectAllIcon.setImageResource(allSelectedNow ? DrawableIds.selectAllChecked : DrawableIds.selectAllUnchecked);
        selectAllIcon.setColorFilter(this.allSelected
                ? ThemeManager.getInstance().getAccentColor()
                : ThemeManager.getInstance().getTextColorSecondary());
        selectAllText.setText(this.allSelected ? StringRes.deselectAll : StringRes.selectAll);

        moveButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(moveButton, hasSelection);
        // Share is enabled only when something is selected and no folder is in the selection,
        // since buildShareText uses each item's own title and URL.
        shareButton.setEnabled(hasSelection && noFolderSelected());
        ThemeManager.getInstance().applyViewTheme(shareButton, hasSelection && noFolderSelected());
        deleteButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(deleteButton, hasSelection);
        moreButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(moreButton, hasSelection);
    }

    /**
     * Static so background runnables can call it without the fragment. It posts a FileOpenRequest
     * configured with a null first argument and code 112 on the default bus, and it is called from
     * both worker and UI threads.
     */
    protected static void postBookmarkChanged() {
        FileOpenRequest openRequest = new FileOpenRequest();
        openRequest.configure(null, 112);
        EventBus.getDefault().post(openRequest);
    }

    /**
     * Routes a row tap. The more button always opens the popup menu. Outside check mode a folder
     * is entered and a bookmark is opened, and in check mode both kinds fall through to toggling
     * the selection.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkDetailViewHolder) {
            BookmarkDetailViewHolder viewHolder = (BookmarkDetailViewHolder) holder;
            BookmarkItem bookmark = viewHolder.bookmark;
            if (view.getId() == ViewIds.itemMore) {
                showBookmarkPopupMenu(view, bookmark);
            } else {
                if (bookmark.getPosition() == 1) {
                    if (!isCheckMode) {
                        if (isActionModeActive()) {
                            updateEmptyView();
                        }
                        // Pushing the folder id before reloadData makes loadData list that
                        // folder's children. The folder's create time is then set to now and
                        // saved.
                        BaseTabFragment.backStack.push(bookmark.getId());
                        onFolderOpened(bookmark.getTitle());
                        reloadData();
                        bookmark.setCreateTime(System.currentTimeMillis());
                        BookmarkDatabase.getInstance().updateBookmark(bookmark);
                        return;
                    }
                } else {
                    if (!isCheckMode) {
                        // Opens the bookmark bound to the holder, which also gets the creation
                        // time stamped below.
                        AppState.getInstance().openUrl(bookmark.getUrl(), false);
                        bookmark.setCreateTime(System.currentTimeMillis());
                        BookmarkDatabase.getInstance().updateBookmark(bookmark);
                        if (isActionModeActive()) {
                            updateEmptyView();
                        }
                        finishActivity();
                        return;
                    }
                }
                // Reached only in check mode, for folders and bookmarks alike.
                toggleItemSelection(viewHolder);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 700 is the request code used by shareItems, so the chooser closing in any way ends check
        // mode.
        if (requestCode == 700) {
            exitCheckMode();
        }
    }

    @Override
    public void onClick(View view) {
        // Acts as a toggle: the selection is always cleared first and then filled with every
        // adapter item only if not everything was selected. The selection UI is recomputed before
        // the adapter redraws.
        if (view.getId() == ViewIds.selectAll) {
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getItems());
            }
            updateSelectionUi();
            refreshAdapter();
            onSelectionChanged();
        } else if (view.getId() == ViewIds.share) {
            // Share and delete both refuse an empty selection with a toast before doing any work.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(context, StringRes.noItemSelected);
                return;
            }
            shareItems(selectedItems);
        } else if (view.getId() == ViewIds.delete) {
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(context, StringRes.noItemSelected);
                return;
            }
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
            builder.positiveText = context.getString(StringRes.delete);
            builder.negativeText = context.getString(StringRes.cancel);
            builder.titleText = context.getString(StringRes.deleteSelectedTitle);
            builder.messageText = context.getString(StringRes.deleteSelectedMessage);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    final ArrayList toDelete = new ArrayList<>(selectedItems);
                    TaskRunner.runInBackground(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Runs off the UI thread and reads a copy of selectedItems
                                    // taken when the dialog was confirmed, so the delete sees the
                                    // full selection.
                                    BookmarkDatabase.getInstance().deleteBookmarks(toDelete);
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadData();
                                            exitCheckMode();
                                            updateSelectionUi();
                                            postBookmarkChanged();
                                        }
                                    });
                                }
                            });
                    // The dialog closes right after the background delete is queued, without
                    // waiting for it to finish.
                    dialog.dismiss();
                }
            };
            DialogHelper.show(context, builder);
        } else if (view.getId() == ViewIds.more) {
            // Bulk menu for the selection. Entry 0 posts a BatchCopyEvent and entry 1 posts a
            // BatchShareEvent, both filled from the selection with folders expanded, and both
            // close the activity.
            ItemPopupMenu more = new ItemPopupMenu(context,
                    new int[]{
                            StringRes.open,
                            StringRes.openInNewTab
                    }, true
            );
            more.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                @Override
                public void onDismiss() {

                }
            });
            more.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            BatchCopyEvent copyEvent = new BatchCopyEvent();
                            appendSelectedTitles(copyEvent);
                            EventBus.getDefault().post(copyEvent);
                            finishActivity();
                            break;
                        case 1:
                            BatchShareEvent shareEvent = new BatchShareEvent();
                            appendSelectedUrls(shareEvent);
                            EventBus.getDefault().post(shareEvent);
                            finishActivity();
                            break;
                        default:
                            break;
                    }
                }
            });
            // The bottom bar's screen y is the reference for placing the menu. With the bar at
            // 1800 and an item height of 48, the menu's top lands at 1800 - 96 - 19 = 1685.
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Place the menu above the bottom bar
            more.showAtLocation(view, Gravity.TOP | Gravity.END, 0,
                    location[1] - getResources().getDimensionPixelSize(DimenIds.popupItemHeight) * 2 - 19
            );
        } else if (view.getId() == ViewIds.move) {
            // The folder picker opens only for a non-empty selection, and check mode is left
            // either way, which also clears selectedItems.
            if (selectedItems.size() != 0) {
                FragmentTransactions.addFragment((AppCompatActivity) context,
                        new BookmarkFolderTreeFragment(this, selectedItems),
                        "BookmarkFolderTreeFragment",
                        AnimIds.enter, AnimIds.exit
                );
            }
            exitCheckMode();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the subscription made in onViewCreated2, so bus events stop arriving once
        // the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs the backup for the folder at the top of the back stack on the background executor. Both
     * outcomes skip their toast if the activity has already been destroyed.
     */
    public void onEvent(BookmarkBackupEvent event) {
        BackgroundExecutor.getInstance().execute(
                new BookmarkBackupTask(event.getData())
                        .withFolderId((Integer) backStack.peek())
                        .withCallback(new BookmarkBackupTask.Callback() {
                            @Override
                            public void onSuccess() {
                                if (context.isDestroyed()) {
                                    return;
                                }
                                ToastUtil.show(context, StringRes.backupSucceeded);
                            }

                            @Override
                            public void onFailure() {
                                if (context.isDestroyed()) {
                                    return;
                                }
                                ToastUtil.show(context, StringRes.backupFailed);
                            }
                        }));
    }

    /**
     * Always consumes the long press. The first long press selects the row and enters check mode,
     * and later long presses toggle rows the same way a tap does.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkDetailViewHolder) {
            BookmarkDetailViewHolder viewHolder = (BookmarkDetailViewHolder) holder;
            if (!isCheckMode) {
                selectedItems.add(viewHolder.bookmark);
                enterCheckMode();
            } else {
                toggleItemSelection(viewHolder);
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        // A drag starts only on a press down (action 0) on the drag handle, and only while the
        // RecyclerView is neither laying out nor animating.
        if (view.getId() == ViewIds.itemDragHandle
                && !recyclerView.isComputingLayout()
                && !recyclerView.getItemAnimator().isRunning()
                && event.getAction() == 0) {
            itemTouchHelper.startDrag(holder);
        }
        // Returns false so the touch still reaches the row's normal click handling.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the reads in onViewCreated2, restoreItems and onDataLoaded.
        outState.putBoolean("IS_CHECK_MODULE", isCheckMode);
        if (adapter != null) {
            // The item and selection lists go into BundleStorage instead of the Bundle, and only
            // the mode flag is stored in outState.
            BundleStorage.put("com.android.fragment.BookmarkFragment", adapter.getItems());
        }
        BundleStorage.put("com.android.fragment.BookmarkFragment.SELECT_DATA_KEY", selectedItems);
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated2(view, inflater, savedInstanceState);
        // The bus is registered before any loading so that import and backup events can be
        // delivered while the view exists.
        EventBus.getDefault().register(this);
        isCheckMode = false;
        // The subclass hook runs before the shared views are looked up.
        onViewReady(view);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layout = new LinearLayoutManager(context, 1, false);
        recyclerView.setLayoutManager(layout);
        adapter = new BookmarkAdapter(context);
        adapter.setEditMode(isCheckMode);
        // refreshAdapter passes selectedItems again, which matters once restoreItems or
        // onDataLoaded replace the list.
        adapter.setSelectedItems(selectedItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        DragSortCallback callback = new DragSortCallback(null, false);
        callback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The empty view, bottom bar and selection controls must all be bound before the load
        // below, because onDataLoaded, restoreItems and updateSelectionUi write to them.
        emptyView = view.findViewById(ViewIds.emptyView);
        bottomBar = view.findViewById(ViewIds.bottomBar);
        view.findViewById(ViewIds.selectAll).setOnClickListener(this);
        selectAllIcon = (AppCompatImageView) view.findViewById(ViewIds.selectAllIcon);
        selectAllText = (TextView) view.findViewById(ViewIds.selectAllText);
        shareButton = view.findViewById(ViewIds.share);
        shareButton.setOnClickListener(this);
        deleteButton = view.findViewById(ViewIds.delete);
        deleteButton.setOnClickListener(this);
        moveButton = view.findViewById(ViewIds.move);
        moveButton.setOnClickListener(this);
        moreButton = view.findViewById(ViewIds.more);
        moreButton.setOnClickListener(this);
        // A fresh start loads from the database, while a recreation restores the saved items and
        // mode. Any exception on either path falls back to a fresh load.
        try {
            if (savedInstanceState == null) {
                reloadData();
            } else {
                isCheckMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", isCheckMode);
                restoreItems((List) BundleStorage.get("com.android.fragment.BookmarkFragment", true));
            }
        } catch (Exception e) {
            reloadData();
        }
    }

    @Override
    protected Object loadData() {
        // Both queries read the folder at the top of backStack: type 1 gives folders, type 0 gives
        // bookmarks. onDataLoaded unpacks the array in this order, folders first.
        List folderItems = BookmarkDatabase.getInstance().getBookmarksByParentAndType((Integer) backStack.peek(), 1);
        List bookmarkItems = BookmarkDatabase.getInstance().getBookmarksByParentAndType((Integer) backStack.peek(), 0);
        return new List[]{
                folderItems,
                bookmarkItems
        };
    }

    /**
     * Runs with the array from loadData: result[0] holds the folders and result[1] the bookmarks.
     */
    @Override
    protected void onDataLoaded(Object data) {
        List[] result = (List[]) data;
        if (adapter != null) {
            adapter.setData(result[0], result[1]);
            if (actionMode != null) {
                actionMode.refreshState();
            }
            if (isCheckMode) {
                ArrayList savedSelection = (ArrayList) BundleStorage.get("com.android.fragment.BookmarkFragment.SELECT_DATA_KEY", true);
                if (savedSelection != null) {
                    selectedItems = savedSelection;
                }
                enterCheckMode();
            }
            // 8 is View.GONE and 0 is View.VISIBLE: the empty view stays hidden while action mode
            // is active and is shown only for an empty list otherwise.
            emptyView.setVisibility(isActionModeActive()
                    ? 8
                    : adapter.getItemCount() == 0
                    ? 0
                    : 8);
            onSelectionChanged();
            // Sorting and redrawing are skipped while action mode is active, which leaves the
            // adapter's order as it was set.
            if (!isActionModeActive()) {
                adapter.sortItems();
                refreshAdapter();
            }
        }
    }

    /**
     * After the base refresh, the action mode controller is resynced with the selection before the
     * adapter redraws with the current mode and selection.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (actionMode != null) {
            actionMode.syncSelection();
        }
        refreshAdapter();
    }

    /**
     * Runs the import on the background executor. On success, a live activity leaves check mode,
     * reloads and shows a toast. The failure toast has no destroyed check.
     */
    public void onEvent(BookmarkImportEvent event) {
        BackgroundExecutor.getInstance().execute(
                new BookmarkImportTask(event.getData())
                        .withCallback(new BookmarkImportTask.Callback() {
                            @Override
                            public void onSuccess() {
                                if (context.isDestroyed()) {
                                    return;
                                }
                                exitCheckMode();
                                reloadData();
                                ToastUtil.show(context, StringRes.importSucceeded);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.show(context, StringRes.importFailed);
                            }
                        }));
    }
}
