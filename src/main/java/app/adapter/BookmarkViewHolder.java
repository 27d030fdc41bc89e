/*
 * Binds a bookmark row that shows its title indented by folder depth. The row whose id equals the
 * top of BaseTabFragment.backStack gets a distinct icon and tint. The constructor routes clicks
 * and long presses on the container to the ItemClickListener with the adapter position. bind
 * creates and inserts a view, so it runs on the UI thread like any Android view change.
 */
package app.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.util.DensityUtils;
import app.browser.tabs.BaseTabFragment;
import app.resids.DrawableIds;
import app.resids.ViewIds;

import app.listener.ItemClickListener;

public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener,
        View.OnLongClickListener {
    private final Activity activity;
    private final ItemClickListener listener;
    public final LinearLayout container;
    public final TextView titleView;
    public final AppCompatImageView iconView;
    public BookmarkItem bookmark;

    public BookmarkViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.container = (LinearLayout) itemView.findViewById(ViewIds.bookmarkContainer);
        this.container.setOnClickListener(this);
        this.container.setOnLongClickListener(this);
        this.titleView = (TextView) itemView.findViewById(ViewIds.bookmarkTitle);
        this.iconView = (AppCompatImageView) itemView.findViewById(ViewIds.folderIcon);
    }

    public void bind(BookmarkItem bookmark) {
        this.bookmark = bookmark;
        // Levels above 4 are clamped to 4. For example, level 2 gives (2+1)*40 = 120 dp of indent,
        // and level 7 gives (4+1)*40 = 200 dp.
        int level = bookmark.getFolderLevel();
        if (level > 4) {
            level = 4;
        }
        // Indents the row by its folder depth, at most five steps
        Space indentSpace = new Space(this.activity);
        indentSpace.setMinimumWidth(DensityUtils.dpToPx(this.activity, (level + 1) * 40));
        // The height is a fixed 40 dp, converted to pixels for the screen density.
        indentSpace.setMinimumHeight(DensityUtils.dpToPx(this.activity, 40.0f));
        // A recycled row still holds the indent of its last bind: replace it.
        if (this.container.getChildAt(0) instanceof Space) {
            this.container.removeViewAt(0);
        }
        this.container.addView(indentSpace, 0);
        this.titleView.setText(bookmark.getTitle());
        // peek reads the top of the shared back stack without removing it. The value is unboxed
        // from Integer and compared with this bookmark's id.
        if (bookmark.getId() == ((Integer) BaseTabFragment.backStack.peek()).intValue()) {
            this.iconView.setImageResource(DrawableIds.currentFolder);
            this.iconView.setColorFilter(-12023553);
        } else {
            this.iconView.setImageResource(DrawableIds.bookmarkFolder);
            // The filter has to be cleared because a recycled row may still carry the tint from an
            // earlier current-folder bind.
            this.iconView.clearColorFilter();
        }
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.listener != null) {
            return this.listener.onItemLongClick(this, v, getAdapterPosition());
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.listener != null) {
            // The listener's return value decides whether the touch event is consumed.
            return this.listener.onItemTouch(this, v, getAdapterPosition(), event);
        }
        // Without a listener, the touch is turned into a click, and performClick's result becomes
        // the return value.
        return v.performClick();
    }
}
