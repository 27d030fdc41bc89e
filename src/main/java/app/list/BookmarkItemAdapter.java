/*
 * Shows a plain list of bookmarks as tiles with a single view type, binding the BookmarkItem at
 * each position through BookmarkViewHolder.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.List;

import app.adapter.BookmarkViewHolder;
import app.listener.ItemClickListener;
import app.resids.LayoutIds;
import app.settings.ThemeManager;

public class BookmarkItemAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    private List items;
    private ItemClickListener clickListener;

    public BookmarkItemAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    public void bindItem(BookmarkViewHolder holder, int position) {
        holder.bind((BookmarkItem) items.get(position));
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The current theme is applied once, when a tile is inflated. The click listener is handed
        // to the holder here, so setClickListener must be called before holders are created for
        // them to receive it.
        View v = inflater.inflate(LayoutIds.bookmarkEntryTile, parent, false);
        ThemeManager.getInstance().applyTheme(v);
        return new BookmarkViewHolder(activity, v, clickListener);
    }

    public void setItems(List items) {
        // Stored by reference with no notification, so the caller must refresh the view.
        this.items = items;
    }


    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookmarkViewHolder) holder, position);
    }
}
