package drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BrowserDatabase;
import app.list.HomeCardAdapter;

/**
 * Lets the user reorder the site cards of the home grid by long-press dragging in any direction.
 * Header and footer cards do not move, and nothing is swiped away. When a drag that moved cards
 * ends, the new order is saved.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final HomeCardAdapter adapter;
    private boolean moved;

    public ItemDragCallback(HomeCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof HomeCardAdapter.ItemCardHolder)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return target instanceof HomeCardAdapter.ItemCardHolder;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * moveItem swaps the pages between the slots and leaves each slot's count and sort in place,
     * so writing count and sort by id stores the order shown.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            BrowserDatabase.getInstance().updateHomePageSort(adapter.getItems());
        }
    }
}
