/*
 * Binds a list of objects to view holders that split binding into a data step and an extras step,
 * and forwards row clicks to one listener. setItems stores the list by reference and notifies
 * RecyclerView. While the adapter is attached, that notification also triggers the offset
 * recalculation registered by SpanOffsetAdapter. The onItemsChanged hook runs after that. Partial
 * binds that carry the "state" payload refresh only a holder's extras.
 */
package app.list;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.OnItemClickListener;
import app.util.ListUtils;

import java.util.List;

public abstract class BaseListAdapter extends SpanOffsetAdapter {

    protected final LayoutInflater inflater;
    private final Point emptySize;
    protected List items;
    protected OnItemClickListener clickListener;
    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.emptySize = new Point(-1, -1);
    }

    @Override
    protected int getSpanSize(int viewType) {
        // Every view type gets span size 0 here, so the offset calculators add nothing per row and
        // each offset stays 0 unless a subclass overrides this.
        return 0;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        final Object item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }


    /**
     * An empty payload list, or one without "state", goes to the base class. Its three-argument
     * bind calls the two-argument onBindViewHolder below, so a full bindItem runs.
     */
    public void bindItemPartial(BaseViewHolder holder, int position, List payloads) {
        if (payloads.contains("state")) {
            holder.onBindExtras();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * The position comes from getAdapterPosition and can be RecyclerView.NO_POSITION while layout
     * is pending; with no listener set the click is dropped.
     */
    protected void dispatchClick(Object data, View v, int position) {
        if (clickListener != null) {
            clickListener.onItemClick(data, v, position);
        }
    }

    protected void onItemsChanged() {

    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        onItemsChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final BaseListAdapter adapter;
        public Object data;

        /**
         * Final so the order is fixed: data is stored before onBindData and onBindExtras run, so a
         * later click reports the item bound last.
         */
        public final void bind(Object data) {
            this.data = data;
            onBindData(data);
            onBindExtras();
        }

        public abstract void onBindData(Object data);

        public abstract void onBindExtras();

        public BaseViewHolder(BaseListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // The holder is its own click listener, so every row click goes through onClick to the
            // adapter's dispatchClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.dispatchClick(data, v, getAdapterPosition());
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemPartial((BaseViewHolder) holder, position, payloads);
    }
}
