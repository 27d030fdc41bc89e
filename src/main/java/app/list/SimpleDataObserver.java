/*
 * The range start and count are dropped, so a subclass reacting in onChanged must redo its whole
 * computation, as SpanOffsetAdapter does.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards insert and remove notifications to {@link #onChanged()}.
 */
public abstract class SimpleDataObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
