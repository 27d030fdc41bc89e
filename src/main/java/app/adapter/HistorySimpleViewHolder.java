/*
 * Minimal history row that shows only the item's title and reapplies the theme on each bind; it
 * registers no click or touch listeners.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import app.resids.ViewIds;
import app.settings.ThemeManager;

public class HistorySimpleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public HistorySimpleViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(ViewIds.historyTitle);
    }

    public void bind(UserHistoryItem historyItem) {
        ThemeManager.getInstance().applyTheme(this.itemView);
        this.titleView.setText(historyItem.getTitle());
    }
}
