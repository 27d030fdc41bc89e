/*
 * Folder picker page of BookmarkPagerFragment. It lists every bookmark folder as an indented list
 * headed by a synthetic root row, filters the list by title and creates new folders. loadData
 * fills bookmarkList's items from BookmarkDatabase. onDataLoaded prepends the root row and copies
 * the items into bookmarkList's home items, which the adapter displays; searching rebuilds the
 * home items from a filtered copy. Tapping a row stores it in selectedItem, posts a
 * BookmarkFolderEvent (null for root) to the edit page and returns the pager to page 0. New
 * folders are inserted through TaskRunner and merged back into the list in onBookmarkAdded.
 */
package app.bookmark2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.browser.BookmarkSorter;
import app.browser.TintDrawables;
import app.browser.tabs.BaseFragment;
import app.resids.ColorIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;

import homepage.BookmarkList;

import event.BookmarkFolderEvent;

import org.greenrobot.eventbus.EventBus;

import task.TaskRunner;

import app.listener.ItemClickListener;

import app.util.DelayedExecutor;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ListUtils;
import app.util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
    private AppCompatEditText searchInput;
    /**
     * items holds all loaded folders, including the root row. getHomeItems holds what the adapter
     * shows.
     */
    private final BookmarkList bookmarkList = new BookmarkList();
    private BookmarkAdapter adapter;
    private ViewFlipper searchFlipper;

    private View emptyView;

    /**
     * Setting this as the search text restores the full list through the text watcher.
     */
    private static final String QUERY_ALL = "";
    private AppCompatImageView toggleIcon;
    private View addPanel;
    private AppCompatEditText addInput;

    /**
     * Null means root. New folders are created under this item, and the view holders highlight it.
     */
    private BookmarkItem selectedItem;
    private int highlightColor;
    /**
     * Read by the view holders to drop indentation while a query is shown.
     */
    private boolean hasSearchText;
    /**
     * Set while an insert is pending, so repeated confirm taps start only one insert.
     */
    private boolean addingFolder;

    private void toggleAddPanel() {
        if (addPanel.getVisibility() == View.VISIBLE) {
            addPanel.setVisibility(View.GONE);
            toggleIcon.setImageResource(DrawableIds.addFolderClosed);
        } else {
            // Select-all is turned on before focusing, so typing replaces any old name.
            addInput.setSelectAllOnFocus(true);
            addInput.requestFocus();
            toggleIcon.setImageResource(DrawableIds.addFolderOpened);
            addPanel.setVisibility(View.VISIBLE);
        }
    }

    private void showSearch() {
        // Child 1 is the search bar and child 0 the normal header.
        if (searchFlipper.getDisplayedChild() == 1) {
            return;
        }
        // Closes an open add-folder panel before switching to search.
        if(addPanel.getVisibility() == View.VISIBLE) {
            addPanel.setVisibility(View.GONE);
            toggleIcon.setImageResource(DrawableIds.addFolderClosed);

        }
        searchFlipper.setDisplayedChild(1);
        // The keyboard is shown 250 ms later rather than at once.
        DelayedExecutor.getInstance().postDelayed(this::showKeyboard, 250);
    }

    private void hideSearch() {
        if (searchFlipper.getDisplayedChild() == 0) {
            return;
        }
        KeyboardUtils.hide(searchInput, context);
        searchFlipper.setDisplayedChild(0);
        // Clearing the text fires the watcher, which resets hasSearchText and shows the full list
        // again.
        searchInput.setText(QUERY_ALL);
    }

    /**
     * Reused buffer that filterBookmarks returns; callers get this same list object every time.
     */
    private final List filteredList = new ArrayList<>();

    private List filterBookmarks(String query) {
        // Null tells the caller that nothing is loaded, so the display is left as it is.
        if (bookmarkList.getItems().isEmpty()) return null;
        filteredList.clear();
        if (TextUtils.isEmpty(query)) {
            filteredList.addAll(this.bookmarkList.getItems());
            return filteredList;
        }

        // Case-insensitive substring match on titles: the query "Work" matches "My work files".
        // Untitled items never match a non-empty query.
        query = query.toLowerCase();
        for (int i = 0; i < this.bookmarkList.getItems().size(); i++) {
            BookmarkItem dataItem = this.bookmarkList.getItems().get(i);
            if (dataItem != null) {
                String text = TextUtils.isEmpty(dataItem.getTitle()) ? "" : dataItem.getTitle().toLowerCase();
                if (text.contains(query)) {
                    filteredList.add(dataItem);
                }
            }
        }
        return filteredList;
    }

    private void onSearchTextChanged(String query) {
        List newList = filterBookmarks(query);
        if (newList == null) return;
        // The empty view follows the filtered result, for example when no title matches.
        emptyView.setVisibility(newList.isEmpty() ? View.VISIBLE : View.GONE);
        // Only filtered results are re-sorted; an empty query keeps the loaded order.
        if (!TextUtils.isEmpty(query)) {
            BookmarkSorter.sortSafely(newList,bookmarkList.getComparator());
        }
        // The home items are refilled in place and handed to the adapter again, which redraws
        // every row.
        bookmarkList.getHomeItems().clear();
        bookmarkList.getHomeItems().addAll(newList);
        this.adapter.setItems(bookmarkList.getHomeItems());
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String search = s.toString();
            // Set before filtering, so the rows bound during the rebuild use the matching
            // indentation.
            hasSearchText = !TextUtils.isEmpty(search);
            onSearchTextChanged(search);
        }
    };

    private void showKeyboard() {
        KeyboardUtils.show(searchInput, context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentBookmarkFolder;
    }

    @Override
    protected void onViewCreated2(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        searchFlipper = root.findViewById(ViewIds.searchFlipper);
        searchInput = searchFlipper.findViewById(ViewIds.searchEdit);
        searchInput.addTextChangedListener(textWatcher);

        root.findViewById(ViewIds.backButton).setOnClickListener(this);
        root.findViewById(ViewIds.searchButton).setOnClickListener(this);
        root.findViewById(ViewIds.searchCloseButton).setOnClickListener(this);
        toggleIcon = root.findViewById(ViewIds.addFolderButton);
        toggleIcon.setOnClickListener(this);
        emptyView = root.findViewById(ViewIds.emptyView);

        // Color for the selected row's indicator, read once when the view is built.
        highlightColor = context.getResources().getColor(ColorIds.folderSelected);

        RecyclerView recyclerView = root.findViewById(ViewIds.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter();
        recyclerView.setAdapter(adapter);

        addPanel = root.findViewById(ViewIds.addFolderLayout);
        addInput = root.findViewById(ViewIds.addFolderEdit);
        ViewUtils.setBackground(addInput, TintDrawables.createFocusedDrawable(context.getResources()));
        root.findViewById(ViewIds.addFolderConfirm).setOnClickListener(this);
        reloadData();
    }

    @Override
    protected Object loadData() {
        bookmarkList.getItems().clear();
        // Refills items from the database. The list returned is the same object onDataLoaded
        // receives.
        BookmarkDatabase.getInstance().collectFolders(bookmarkList.getItems(), -1, null);
        return bookmarkList.getItems();
    }

    @Override
    protected void onDataLoaded(Object data) {
        // data is bookmarkList's own items list, so the root row inserted below also becomes part
        // of items, where filtering and isDuplicate see it.
        List list = (List<BookmarkItem>) data;
        if(list != null) {
            // Synthetic root row marked by id -1 and level -1. Selecting it means no parent
            // folder.
            BookmarkItem i = new BookmarkItem();
            i.setId(-1);
            i.setFolderLevel(-1);
            i.setTitle(context.getString(StringRes.rootFolder));
            list.add(0, i);
        }

        bookmarkList.getHomeItems().clear();
        bookmarkList.getHomeItems().addAll(list);
        BookmarkAdapter
        adapter = this.adapter;
        if (adapter != null) {
            adapter.setItems(bookmarkList.getHomeItems());
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkViewHolder) {
            selectedItem = ((BookmarkViewHolder) holder).getItem();
            // The root row becomes null, which the edit page shows as the root folder.
            if(selectedItem.getFolderLevel() == -1)
                selectedItem = null;
            EventBus.getDefault().post(BookmarkFolderEvent.of(selectedItem));
            // Full refresh so that both the previously selected row and the new one update their
            // highlight.
            adapter.notifyDataSetChanged();

            if (context instanceof AppCompatActivity) {
                AppCompatActivity act = (AppCompatActivity) context;
                Fragment f = app.dialog2.BookmarkPagerFragment.findInstance(act);
                if (f instanceof app.dialog2.BookmarkPagerFragment) {
                    app.dialog2.BookmarkPagerFragment dialog = (app.dialog2.BookmarkPagerFragment) f;
                    dialog.setPage(0);
                }
            }

        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Long presses and touches are not consumed.
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backButton) {

            KeyboardUtils.hide(searchInput, context);
            if (context instanceof AppCompatActivity) {
                AppCompatActivity act = (AppCompatActivity) context;
                Fragment f = app.dialog2.BookmarkPagerFragment.findInstance(act);
                if (f instanceof app.dialog2.BookmarkPagerFragment) {
                    app.dialog2.BookmarkPagerFragment dialog = (app.dialog2.BookmarkPagerFragment) f;
                    dialog.setPage(0);
                }
            }

        } else if (id == ViewIds.searchButton) {
            showSearch();
        } else if (id == ViewIds.searchCloseButton) {
            hideSearch();
        } else if (id == ViewIds.addFolderButton) {
            toggleAddPanel();
        } else if (id == ViewIds.addFolderConfirm) {
            // Null or empty text becomes "", and anything else is trimmed, so a name made only of
            // spaces is rejected below.
            String title = addInput.getText() == null || TextUtils.isEmpty(addInput.getText().toString())?"":addInput.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(context, StringRes.titleEmpty);
                return;
            }

            // The root's parent id is -1. The check compares only folders whose parentId equals
            // that id.
            if (isDuplicate(selectedItem == null ? -1 : selectedItem.getId(), title)) {
                ToastUtil.show(context, StringRes.folderExists);
                return;
            }

            // Checked after validation, so a rejected name leaves the flag clear.
            if (addingFolder) return;
            addingFolder = true;
            TaskRunner.execute(() -> addBookmark(title));
        }

    }

    /**
     * Runs through TaskRunner: it builds the folder record, inserts it and posts onBookmarkAdded
     * with the new id through DelayedExecutor. The URL field holds the current time in
     * milliseconds as text, and position is fixed at 1.
     */
    private void addBookmark(String title) {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(title);
        bookmark.setUrl(System.currentTimeMillis()+"");
        bookmark.setPosition(1);
        bookmark.setUpdateTime(System.currentTimeMillis());
        bookmark.setCreateTime(System.currentTimeMillis());

        // A child of a level-1 folder gets level 2. With the root selected, the parent and level
        // keep their defaults.
        if (selectedItem != null) {
            bookmark.setParentId(selectedItem.getId());
            bookmark.setFolderLevel(selectedItem.getFolderLevel() + 1);
        }
        long id = BookmarkDatabase.getInstance().insertBookmarkReturningId(bookmark);
        DelayedExecutor.getInstance().post(()->onBookmarkAdded(id, bookmark));
    }


    private void onBookmarkAdded(long id, BookmarkItem bookmark) {
        // Cleared first, so another folder can be added whatever the outcome.
        addingFolder = false;
        KeyboardUtils.hide(addInput, context);
        // An id of 0 or less means the insert failed.
        if(id > 0) {
            int index = bookmarkList.insertItem(bookmark);
            ToastUtil.show(context, StringRes.folderAdded);
            // Index 0 is the root row, so only a positive index updates the list, the selection
            // and the pager. The row just above the new one is refreshed too.
            if(index > 0) {
                // The database id is set after insertItem and before the row is bound.
                bookmark.setId((int) id);
                adapter.notifyItemInserted(index);
                adapter.notifyItemChanged(index - 1);
                selectedItem = bookmark;
                addInput.setText("");
                EventBus.getDefault().post(BookmarkFolderEvent.of(selectedItem));
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity act = (AppCompatActivity) context;
                    Fragment f = app.dialog2.BookmarkPagerFragment.findInstance(act);
                    if (f instanceof app.dialog2.BookmarkPagerFragment) {
                        app.dialog2.BookmarkPagerFragment dialog = (app.dialog2.BookmarkPagerFragment) f;
                        dialog.setPage(0);
                    }
                }
            }
        } else {
            ToastUtil.show(context, StringRes.folderAddFailed);
        }
        // Toggles the panel, which closes it when it is still open from the confirm tap.
        toggleAddPanel();
    }

    private boolean isDuplicate(int folderId, String title) {
        // An empty title counts as a duplicate. The title match is exact and case-sensitive.
        if (TextUtils.isEmpty(title))
            return true;
        for (BookmarkItem item : bookmarkList.getItems()) {
            if (item.getParentId() != folderId) continue;

            if (title.equals(item.getTitle()))
                return true;
        }
        return false;
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BookmarkItem item;
        private View indicatorView;
        private LinearLayout indentLayout;
        private TextView titleView;


        public BookmarkViewHolder(View view) {
            super(view);
            indicatorView = view.findViewById(ViewIds.itemIndicator);
            indentLayout = view.findViewById(ViewIds.itemContent);
            titleView = view.findViewById(ViewIds.itemTitle);

            view.setOnClickListener(this);

        }



        public void bind(BookmarkItem item) {

            this.item = item;
            int level = item.getFolderLevel();
            // Indent steps are capped at level 4.
            if (level > 4) level = 4;

            // 24 dp per step with level + 1 steps: the root (-1) gets 0, level 0 gets 24 dp, and
            // level 6 is capped to 120 dp. While searching, every row gets 0.
            int padding = hasSearchText ? 0 : DensityUtils.dpToPx(context, 24.0F);
            indentLayout.setPadding(padding * (level + 1), indentLayout.getPaddingTop(), indentLayout.getPaddingRight(), indentLayout.getPaddingBottom());
            titleView.setText(item.getTitle());

            updateHighlight();

        }

        public BookmarkItem getItem() {
            return item;
        }

        public void updateHighlight() {
            int color = 0;

            // The root row at position 0 is highlighted when nothing is selected. Otherwise a row
            // is highlighted when its id equals the selected item's id, and a color of 0 clears
            // the indicator.
            if(!(getAdapterPosition() == 0 && selectedItem == null && item != null && item.getFolderLevel() == -1)) {
                if(selectedItem != null && item != null) {
                    color = selectedItem.getId() == item.getId() ? highlightColor : 0;
                }
            } else {
                color = highlightColor;
            }
            indicatorView.setBackgroundColor(color);
        }

        @Override
        public void onClick(View v) {
            // Hands the click to the fragment's onItemClick with the current adapter position.
            onItemClick(this, v, getAdapterPosition());
        }
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {
        /**
         * Raw list of BookmarkItem, set to bookmarkList's home items by both callers.
         */
        private List items;

        @NonNull
        @Override
        public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = context.getLayoutInflater().inflate(LayoutIds.itemBookmarkFolder, parent, false);
            // The theme is applied to each new row before its holder is created.
            ThemeManager.getInstance().applyTheme(view);
            return new BookmarkViewHolder(view);
        }

        /**
         * Replaces the reference and redraws every row.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(this.items);
        }

        @Override
        public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(BookmarkViewHolder holder, int position) {
            BookmarkItem data = (BookmarkItem) items.get(position);
            holder.bind(data);
        }
    }

}
