/*
 * Sets up ItemTouchHelper drag-to-reorder for a RecyclerView. The constructor flag turns
 * long-press drag on or off. A move is allowed only between holders of the same view type and,
 * when the adapter implements MoveChecker, only where canMove agrees; onMoved then notifies the
 * adapter. Swiping can be switched on or off at run time through setSwipeEnabled.
 */
package app.browser;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DragSortCallback extends ItemTouchHelper.Callback {
    private final boolean dragEnabled;
    /**
     * Starts enabled; isItemViewSwipeEnabled returns this value, so a change applies from the next query on.
     */
    private boolean swipeEnabled = true;

    public DragSortCallback(Host host, boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int state) {
        super.onSelectedChanged(viewHolder, state);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // makeMovementFlags takes the drag flags first and the swipe flags second. Linear lists
        // drag UP|DOWN (3), grids and staggered grids also allow LEFT|RIGHT (15), and swipe is
        // LEFT (4) only while dragEnabled is true, otherwise none.
        return ItemTouchHelper.Callback.makeMovementFlags((!(layoutManager instanceof GridLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager)) ? 3 : 15, dragEnabled ? 4 : 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects the move, so an item never lands on a holder of a different view
        // type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof MoveChecker) {
            // Positions are read from the holders at move time; MoveChecker lets the adapter
            // forbid particular source and target pairs.
            return ((MoveChecker) recyclerView.getAdapter()).canMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (recyclerView.getAdapter() != null) {
            // Positions come from the holders again rather than from fromPos and toPos.
            // notifyItemMoved moves only the views; the order of any backing list is left to the
            // adapter.
            recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    public interface Host {
    }
}
