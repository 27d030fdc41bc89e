/*
 * Binds one bookmark or folder row, with a multi-select checkbox, a drag handle and a more button,
 * and forwards clicks, long presses and drag-handle touches to a shared ItemClickListener along
 * with the row's adapter position. The adapter must call setSelectionMode and setSelectedItems
 * before bind, because bind reads both to decide which controls show and whether the checkbox is
 * ticked. Folder rows query BookmarkDatabase on every bind for the number shown as the subtitle.
 * Plain bookmarks load a site icon and show their URL instead.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.browser.BrowserUtils;
import app.browser.TintDrawables;
import app.resids.ViewIds;
import app.res.value.StringRes;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import thumbnail.SiteIcons;

import app.listener.ItemClickListener;

import java.util.ArrayList;

public class BookmarkDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnTouchListener, View.OnLongClickListener {
    private final Activity activity;
    private final ItemClickListener listener;
    public final AppCompatCheckBox checkBox;
    public final AppCompatImageView iconView;
    public final AppCompatImageView folderIcon;
    public final AppCompatImageView dragHandle;
    public final TextView titleView;
    public final TextView subtitleView;
    public final AppCompatImageView moreButton;
    public BookmarkItem bookmark;
    private boolean selectionMode = false;
    /**
     * Caller-owned list that is only queried with contains, so ticking depends on BookmarkItem
     * equality. While it is null the checkbox keeps whatever checked state the recycled view last
     * had.
     */
    private ArrayList selectedItems = null;

    public BookmarkDetailViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(ViewIds.itemCheckBox);
        this.iconView = (AppCompatImageView) itemView.findViewById(ViewIds.itemIcon);
        this.folderIcon = (AppCompatImageView) itemView.findViewById(ViewIds.folderIcon);
        this.dragHandle = (AppCompatImageView) itemView.findViewById(ViewIds.itemDragHandle);
        this.titleView = (TextView) itemView.findViewById(ViewIds.itemTitle);
        this.subtitleView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
        this.moreButton = (AppCompatImageView) itemView.findViewById(ViewIds.itemMore);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // Only the drag handle reports raw touches, which go to onItemTouch; the rest of the row
        // reaches the listener only as a click or a long click.
        this.dragHandle.setOnTouchListener(this);
        this.moreButton.setOnClickListener(this);
    }

    public void bind(BookmarkItem bookmark, String keyword) {
        // Theme and tints run on every bind. The download and file rows instead re-tint only when
        // the night mode has changed.
        ThemeManager.getInstance().applyTheme(this.itemView);
        TintDrawables.applyCheckBoxTint(this.activity, this.checkBox, false);
        AppCompatImageView appCompatImageView = this.moreButton;
        ThemeManager themeManager = ThemeManager.getInstance();
        // Night mode keeps this fixed ARGB tint for the more button; day mode replaces it with
        // black.
        int tintColor = -11775396;
        if (!themeManager.isNightMode()) {
            tintColor = Color.BLACK;
        }
        appCompatImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        this.bookmark = bookmark;
        // In selection mode the checkbox and drag handle show, the icon and more button hide.
        this.iconView.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
        this.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        this.dragHandle.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        this.moreButton.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
        if (this.selectionMode) {
            if (this.selectedItems != null) {
                this.checkBox.setChecked(this.selectedItems.contains(bookmark));
            }
        }
        // Folders show the folder icon and the number of bookmarks inside
        if (bookmark.getPosition() == 1) {
            this.iconView.setVisibility(View.GONE);
            // In selection mode both the site icon and the folder icon are hidden, which leaves
            // only the checkbox and the drag handle at the row's edges.
            this.folderIcon.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
            ArrayList<BookmarkItem> leafList = new ArrayList<>();
            // The filled list is thrown away and only the int returned is shown. For example, a
            // return of 12 gives a subtitle of "12" followed by the itemsLabel text. This database
            // walk repeats on each bind of a folder row.
            int int1 = BookmarkDatabase.getInstance().collectLeafBookmarks(leafList, bookmark.getId());
            this.subtitleView.setText(int1 + " " + this.activity.getText(StringRes.itemsLabel));
        } else {
            SiteIcons.loadBookmarkIcon(this.iconView, bookmark);
            this.folderIcon.setVisibility(View.GONE);
            this.subtitleView.setText(bookmark.getUrl());
        }
        // A null or empty keyword shows the plain title; otherwise highlightMatches returns the
        // title with the search term marked.
        if (TextUtils.isEmpty(keyword)) {
            this.titleView.setText(bookmark.getTitle());
        } else {
            this.titleView.setText(BrowserUtils.highlightMatches(bookmark.getTitle(), keyword));
        }
    }

    /**
     * The value is only stored, so a change shows once rows are bound again.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSelectedItems(ArrayList selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before it is laid out, and the listener receives that value unchanged.
            this.listener.onItemClick(this, view, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.listener != null) {
            return this.listener.onItemLongClick(this, view, getAdapterPosition());
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.listener != null) {
            // The listener's return value decides whether the handle consumes the touch event.
            return this.listener.onItemTouch(this, view, getAdapterPosition(), event);
        }
        // Without a listener, performClick runs for every event of the gesture (down, move and
        // up), not just on release, and its result becomes the return value.
        return view.performClick();
    }
}
