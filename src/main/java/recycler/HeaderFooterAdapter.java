package recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A BaseRecyclerAdapter whose rows are a number of header rows, then the items, then a number of
 * footer rows. Adapter positions count the headers, so the item at position p is item
 * p - getHeaderCount(). Subclasses create and bind every row, header and footer rows included, by
 * the type getItemType gives.
 */
public abstract class HeaderFooterAdapter extends BaseRecyclerAdapter {

    private int headerCount;
    private int footerCount;
    private int viewMode;

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    public abstract BaseHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    public abstract int getItemType(int position);

    public void setHeaderAndFooterCount(int headerCount, int footerCount) {
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }

    /** The layout mode the rows are shown in (1 for the grid); no row reads it yet. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /** The item at this adapter position, or null for a header or footer row. */
    public Object getItem(int position) {
        int index = position - headerCount;
        if (index < 0 || index >= getItems().size()) {
            return null;
        }
        return getItems().get(index);
    }

    /** Takes the item out of the list; the caller notifies the change. */
    public void removeItem(Object item) {
        getItems().remove(item);
    }

    /** Rebinds the row of this item, if the list holds it. */
    public void updateItem(Object item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index + headerCount);
        }
    }

    @Override
    public int getItemCount() {
        return headerCount + super.getItemCount() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder((BaseHolder) holder, position);
    }
}
