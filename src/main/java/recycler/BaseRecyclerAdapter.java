package recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** An adapter over one untyped list of items. */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private List items = new ArrayList();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given list itself, not a copy, and rebinds every row. */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
