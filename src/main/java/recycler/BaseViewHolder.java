package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The holder type of a BaseRecyclerAdapter. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
