/*
 * Shows bookmarks from two source lists merged into one working list, first list before second,
 * and lets rows be dragged within a group. setData fills the working list. sortItems re-sorts each
 * source list with the current BookmarkSorter comparator and rebuilds the working list. canMove
 * swaps two rows, renumbers every bookmark and saves the new order on a background task. None of
 * these calls notifies RecyclerView, so the caller must refresh the view after them.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.BookmarkDetailViewHolder;
import app.browser.BookmarkSorter;
import app.browser.MoveChecker;
import app.listener.ItemClickListener;
import app.resids.LayoutIds;
import app.store.BookmarkDatabase;
import task.TaskRunner;

public class BookmarkAdapter extends RecyclerView.Adapter implements MoveChecker {
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Source lists kept from setData so sortItems can rebuild items without mixing the two groups.
     */
    private List firstList, secondList;
    private List items;
    private int firstCount, secondCount;
    private ItemClickListener clickListener;
    private boolean editMode = false;
    private ArrayList selectedItems = null;
    private String keyword;

    public BookmarkAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        items = new ArrayList();
    }

    @Override
    public boolean canMove(final int fromPosition, final int toPosition) {

        // Out-of-range positions refuse the move, and on an empty list every position is out of
        // range.
        if (fromPosition < 0 || fromPosition >= getItemCount()
                || toPosition < 0 || toPosition >= getItemCount()) {
            return false;
        }
        BookmarkItem bookmarkFrom = (BookmarkItem) items.get(fromPosition);
        BookmarkItem bookmarkTo = (BookmarkItem) items.get(toPosition);
        // Only bookmarks with the same getPosition value may trade places.
        if (bookmarkFrom.getPosition() != bookmarkTo.getPosition()) {
            return false;
        }
        Collections.swap(items, fromPosition, toPosition);

        // Switches the sorter to sort mode 3 and stores the new order in each bookmark's type,
        // counting down from the list size. With three items, rows 0, 1 and 2 get 3, 2 and 1, so
        // the top row holds the highest value.
        BookmarkSorter.getInstance().setSortMode(3);
        for (int i=0; i<items.size(); i++) {
            BookmarkItem item = (BookmarkItem) items.get(i);
            item.setType(items.size() - i);
        }
        // The save receives a copy of the items list, not the live list.
        final List snapshot = new ArrayList(items);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                BookmarkDatabase.getInstance().updateBookmarkSort(snapshot);
            }
        });
        // True is returned after the swap has already been applied to items.
        return true;
    }

    public List getItems() {
        // Returns the live working list, so changes made by the caller affect what is shown.
        return items;
    }

    /**
     * Selection mode and the shared selection list are set on the holder first, so they are
     * already in place when the bookmark and search keyword are bound.
     */
    public void bindItem(BookmarkDetailViewHolder holder, int position) {
        holder.setSelectionMode(editMode);
        holder.setSelectedItems(selectedItems);
        holder.bind((BookmarkItem) items.get(position), keyword);
    }

    @Override
    public BookmarkDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(LayoutIds.bookmarkDetailItem, parent, false);
        return new BookmarkDetailViewHolder(activity, v, clickListener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Replaces the working list by reference; a later setData or sortItems clears and refills this
     * same list object.
     */
    public void setItems(List items) {

        this.items = items;
    }

    /**
     * Clears the working list and appends list1 then list2; a null or empty list adds nothing.
     */
    public void setData(List list1, List list2) {
        items.clear();
        firstList = list1;
        secondList = list2;
        if (list1 != null && !list1.isEmpty()) {
            firstCount = list1.size();
            items.addAll(list1);
        }
        if (list2 != null && !list2.isEmpty()) {
            secondCount = list2.size();
            items.addAll(list2);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedItems(ArrayList selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Each source list is sorted in place and then copied back in, so the first group always comes
     * before the second whatever the comparator says.
     */
    public void sortItems() {
        Comparator comparator = BookmarkSorter.getInstance().getComparator();
        items.clear();
        if (firstList != null && !firstList.isEmpty()) {
            BookmarkSorter.sortSafely(firstList, comparator);
            items.addAll(firstList);
        }
        if (secondList != null && !secondList.isEmpty()) {
            BookmarkSorter.sortSafely(secondList, comparator);
            items.addAll(secondList);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookmarkDetailViewHolder) holder, position);
    }
}
