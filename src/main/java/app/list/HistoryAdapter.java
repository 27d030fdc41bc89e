/*
 * Lists history entries in two row styles: pinned entries get a simple row, and the rest get a
 * full row that also receives edit mode, the shared selection list and the search keyword. The
 * adapter keeps references to the lists given to its setters and never notifies the RecyclerView
 * itself.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HistorySimpleViewHolder;
import app.adapter.HistoryViewHolder;
import app.listener.ItemClickListener;
import app.res.value.LayoutRes;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private List filteredItems;
    private List historyItems;
    private final LayoutInflater inflater;
    private String keyword;
    private ItemClickListener listener;
    private ArrayList selectedItems = null;
    private boolean editMode = false;

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List getHistoryItems() {
        return this.historyItems;
    }

    /**
     * Counts entries that are not pinned; for example, three entries with one pinned give 2. A
     * null list counts as zero.
     */
    public int getVisibleCount() {
        int count = 0;
        if (historyItems == null) return 0;
        List items = historyItems;
        for (int i = 0; i < items.size(); i++) {
            if (!((UserHistoryItem) items.get(i)).isPinned()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same filter as getVisibleCount and returns the matches as a new list in their
     * original order; historyItems must already be set.
     */
    public List getVisibleItems() {
        List result = new ArrayList();
        List items = historyItems;
        for (int i = 0; i < items.size(); i++) {
            if (!((UserHistoryItem) items.get(i)).isPinned()) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public List getFilteredItems() {
        return this.filteredItems;
    }

    @Override
    public int getItemCount() {
        // Counts pinned entries too, since both row types are shown.
        return historyItems == null ? 0 : historyItems.size();
    }

    public void setHistoryItems(List items) {
        this.historyItems = items;
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
    }

    public void setListener(ItemClickListener l) {
        this.listener = l;
    }

    public void setFilteredItems(List items) {
        this.filteredItems = items;
    }

    public void setKeyword(String k) {
        this.keyword = k;
    }

    public void setSelectedItems(ArrayList items) {
        this.selectedItems = items;
    }

    /**
     * View type 0 marks a pinned entry and selects the simple row in onCreateViewHolder; type 1
     * selects the full row.
     */
    @Override
    public int getItemViewType(int position) {
        return ((UserHistoryItem) historyItems.get(position)).isPinned() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder class, not the view type, picks the binding path, and only full rows get edit
        // mode, selection and keyword.
        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder vh = (HistoryViewHolder) viewHolder;
            vh.setSelectionMode(editMode);
            vh.setSelectedItems(selectedItems);
            vh.bind((UserHistoryItem) historyItems.get(position), keyword);
        } else {
            ((HistorySimpleViewHolder) viewHolder).bind((UserHistoryItem) historyItems.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(LayoutRes.itemHistorySimple, parent, false);
            return new HistorySimpleViewHolder(view);
        }
        View view = inflater.inflate(LayoutRes.itemHistory, parent, false);
        // The listener is captured at creation, so setListener must run before rows are created.
        return new HistoryViewHolder(activity, view, listener);
    }
}
