/*
 * Shows the bookmark folder tree as a list and acts on the folder the user taps. It works in one
 * of two modes, chosen by the constructor. As a parent picker for BookmarkNewFolderFragment, it
 * hands the tapped folder back through setParentFolder. Otherwise it moves the given folders under
 * the tapped folder, writes each one to BookmarkDatabase and tells the widget manager and the
 * owning tab to refresh. loadData collects the folders, onDataLoaded puts a synthetic root row
 * first and fills the adapter, and refresh applies the toolbar theme.
 */
package app.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.adapter.BookmarkViewHolder;
import app.browser.FragmentTransactions;
import app.browser.tabs.BaseFragment;
import app.browser.tabs.BaseTabFragment;
import app.list.BookmarkItemAdapter;
import app.listener.ItemClickListener;
import app.resids.AnimIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.util.ListUtils;
import app.util.ToastUtil;
import widget.WidgetDataManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderTreeFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {


    /**
     * Mode flag. "BookmarkNewFolderFragment" (set by the three-argument constructor) makes this a
     * parent picker that hides the header and new-folder row and only reports the tapped folder.
     * An empty tag makes a tap move the folders.
     */
    private String tag;

    private BookmarkItemAdapter adapter;

    private final BaseTabFragment callback;

    /**
     * Receives the tapped folder in picker mode. It is only set by the three-argument constructor,
     * so it stays null in move mode.
     */
    private BookmarkNewFolderFragment folderSelector;

    private final List folders;

    public Toolbar toolbar;

    private TextView titleView;

    public BookmarkFolderTreeFragment(BaseTabFragment callback, BookmarkNewFolderFragment folderSelector, List folders) {
        this.tag = "BookmarkNewFolderFragment";
        this.callback= callback;
        this.folderSelector=folderSelector;
        this.folders = folders;
    }

    public BookmarkFolderTreeFragment(BaseTabFragment callback, List folders) {
        this.tag = "";
        this.callback= callback;
        // The two-argument constructor copies into its own list, so a null argument becomes an
        // empty list. The three-argument one keeps the caller's list reference.
        this.folders = new ArrayList();
        if (folders != null) {
            this.folders.addAll(folders);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if(!(holder instanceof BookmarkViewHolder)){
            return;
        }
        // targetLevel + 1 becomes the level of the moved folders. For the synthetic root row (id
        // -1, level -1) that gives level 0.
        int targetParentId = ((BookmarkViewHolder) holder).bookmark.getId();  
        int targetLevel = ((BookmarkViewHolder) holder).bookmark.getFolderLevel();

        // Picking a parent for a new folder, or nothing to move: only report the chosen folder
        if ("BookmarkNewFolderFragment".equals(tag) || folders == null || folders.isEmpty()) {         
            if (folderSelector != null) {
                folderSelector.setParentFolder(((BookmarkViewHolder) holder).bookmark);
            }
        } else {           
            // Child rows of the target, fetched with type argument 1 and used only to reject title
            // clashes.
            List existingFolders = BookmarkDatabase.getInstance().getBookmarksByParentAndType(targetParentId, 1);

            for (BookmarkItem toBeMovedFolder : (List<BookmarkItem>) folders) {
                for (BookmarkItem existingFolder : (List<BookmarkItem>) existingFolders) {
                    // Only moved items with position 1 are checked, which is the value
                    // BookmarkNewFolderFragment gives new folders. A clash shows a toast and
                    // returns before anything is written, leaving this screen open.
                    if (toBeMovedFolder.getPosition() == 1 && toBeMovedFolder.getTitle().equals(existingFolder.getTitle())) {
                        ToastUtil.showMessage(context, StringRes.folderExists);
                        return;        
                    }
                }
            }

            // Each item gets its new parent id and level, is saved, and then updateFolderLevels is
            // called with it, in that order for every item.
            for (BookmarkItem toBeMovedFolder : (List<BookmarkItem>) folders) {
                toBeMovedFolder.setParentId(targetParentId);
                toBeMovedFolder.setFolderLevel(targetLevel + 1);
                BookmarkDatabase.getInstance().updateBookmark(toBeMovedFolder);
                BookmarkDatabase.getInstance().updateFolderLevels(toBeMovedFolder);  
                
            }
            
            if (!ListUtils.isEmpty(folders)) {
                // Only the first moved item is broadcast, even when several were moved.
                WidgetDataManager.getInstance().broadcastFolderMove((BookmarkItem) folders.get(0));
            }
            
            if (callback != null) {
                callback.reloadData();
            }
            
        }      
        // Reached after either branch without an early return, so a successful pick or move closes
        // this screen.
        FragmentTransactions.removeFragment((AppCompatActivity) context, this, AnimIds.enter, AnimIds.exit);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Opens the new-folder form with the same callback and folder list, so a folder created
        // there can receive the folders being moved.
        if (v.getId() == ViewIds.newFolderLayout) {                   
            FragmentTransactions.addFragment((AppCompatActivity) this.context, new BookmarkNewFolderFragment(this.callback, this.folders), "BookmarkNewFolderFragment", AnimIds.enter, AnimIds.exit);            
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.folderTreeFragment;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater layoutInflater, Bundle bundle) {
        super.onViewCreated2(view, layoutInflater, bundle);
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        titleView = view.findViewById(ViewIds.toolbarTitle);

        LinearLayout mAddLl;
        mAddLl = view.findViewById(ViewIds.newFolderLayout);
        mAddLl.setOnClickListener(this);

        // Picker mode hides the header and the new-folder row and shows the select-folder title.
        if ("BookmarkNewFolderFragment".equals(tag)) {
            View containerView = view.findViewById(ViewIds.folderTreeHeader);
            containerView.setVisibility(View.GONE);
            mAddLl.setVisibility(View.GONE);
            titleView.setText(StringRes.selectFolder);            
        }

        RecyclerView mRecyclerView = view.findViewById(ViewIds.folderRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BookmarkItemAdapter(this.context);
        adapter.setClickListener(this);
        mRecyclerView.setAdapter(adapter);
        reloadData();
    }

    @Override
    protected Object loadData() {
        List folders = new ArrayList<>();
        // Folders are collected starting from parent id -1, the same id the synthetic root row
        // uses, and the folders being moved are passed along.
        BookmarkDatabase.getInstance().collectFolders(folders, -1, this.folders);
        return folders;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List folders = (List) data;
        if (folders != null) {
        	// A synthetic root row goes first, with id -1 and level -1, so choosing it yields
        	// parent -1 and child level 0.
        	BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setId(-1);
            bookmarkItem.setFolderLevel(-1);
            bookmarkItem.setTitle(this.context.getString(StringRes.rootFolder));
            folders.add(0, bookmarkItem);
        }

        // adapter stays null until onViewCreated2 builds it. Once it exists, the list is swapped
        // and redrawn.
        if (adapter != null) {
            adapter.setItems(folders);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        this.titleView.setTextColor(ThemeManager.getInstance().getToolbarColor());
    }
}
