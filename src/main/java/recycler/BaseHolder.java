package recycler;

import android.view.View;

/**
 * A holder whose row reports its clicks and long clicks to the given listener with the holder's
 * current adapter position.
 */
public abstract class BaseHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final HolderListener listener;

    public BaseHolder(View itemView, HolderListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(this, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        return listener.onItemLongClick(this, getAdapterPosition());
    }
}
