package app.callback;

import android.view.View;

/**
 * Receives a click on a row of a BaseListAdapter together with the row's data item.
 */
public interface OnItemClickListener {

    void onItemClick(Object data, View view, int position);
}
