package app.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives clicks, long clicks and touches on a list row (or a view inside it) from its view
 * holder. The position is the holder's adapter position, which can be NO_POSITION (-1) while the
 * row is being removed.
 */
public interface ItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, View view, int position);

    /**
     * @return true if the long click was consumed
     */
    boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);

    /**
     * @return true if the touch was consumed
     */
    boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event);
}
