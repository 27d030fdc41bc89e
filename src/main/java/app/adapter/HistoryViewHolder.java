/*
 * Binds a browsing-history entry as a row with a site icon, a title (highlighted when a keyword is
 * given), the URL, a star state and a more button, and shows a checkbox instead of the icon in
 * selection mode. Taps on the row, the star button area and the more button all go to onItemClick;
 * long presses on the row go to onItemLongClick. Unlike the download and file rows, the tint,
 * theme and checkbox tint are reapplied on every bind. setSelectionMode and setSelectedItems are
 * read at bind time, so they must be set beforehand.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import app.browser.BrowserUtils;
import app.browser.TintDrawables;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import thumbnail.SiteIcons;

import app.listener.ItemClickListener;

import java.util.ArrayList;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final Activity activity;
    private final ItemClickListener listener;
    public AppCompatCheckBox checkBox;
    public TextView titleView;
    public TextView urlView;
    public AppCompatImageView iconView;
    public AppCompatImageView starView;
    public final AppCompatImageView moreButton;
    public UserHistoryItem historyItem;
    private boolean selectionMode = false;
    private ArrayList selectedItems = null;

    public HistoryViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(ViewIds.itemCheckBox);
        this.titleView = (TextView) itemView.findViewById(ViewIds.itemTitle);
        this.urlView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
        this.iconView = (AppCompatImageView) itemView.findViewById(ViewIds.itemIcon);
        // The star button area is wired for clicks but not kept as a field. The listener tells it
        // apart by the view argument, while starView inside it only displays state.
        itemView.findViewById(ViewIds.itemStarButton).setOnClickListener(this);
        this.starView = (AppCompatImageView) itemView.findViewById(ViewIds.itemStar);
        this.moreButton = (AppCompatImageView) itemView.findViewById(ViewIds.itemMore);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.moreButton.setOnClickListener(this);
    }

    public void bind(UserHistoryItem item, String keyword) {
        this.historyItem = item;
        AppCompatImageView appCompatImageView = this.moreButton;
        ThemeManager themeManager = ThemeManager.getInstance();
        // Night mode keeps this fixed ARGB tint; day mode uses black.
        int color = -11775396;
        if (!themeManager.isNightMode()) {
            color = Color.BLACK;
        }
        appCompatImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ThemeManager.getInstance().applyTheme(this.itemView);
        TintDrawables.applyCheckBoxTint(this.activity, this.checkBox, false);
        this.iconView.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
        // The icon is loaded even in selection mode, where it stays hidden until the row is bound
        // again.
        SiteIcons.loadHistoryIcon(this.iconView, item);
        this.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        if (this.selectionMode) {
            if (this.selectedItems != null) {
                // Queried with contains, so ticking depends on UserHistoryItem equality. While the
                // list is null the checkbox keeps its recycled state.
                this.checkBox.setChecked(this.selectedItems.contains(this.historyItem));
            }
        }
        if (TextUtils.isEmpty(keyword)) {
            this.titleView.setText(this.historyItem.getTitle());
        } else {
            this.titleView.setText(BrowserUtils.highlightMatches(this.historyItem.getTitle(), keyword));
        }
        this.urlView.setText(this.historyItem.getUrl());
        // A visit count of 0 clears the star's selected state; any other count, for example 3,
        // sets it.
        this.starView.setSelected(this.historyItem.getVisitCount() != 0);
        // The more button shows exactly when the icon does.
        this.moreButton.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The value is only stored; it takes effect at the next bind.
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
            this.listener.onItemClick(this, view, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.listener != null) {
            return this.listener.onItemLongClick(this, v, getAdapterPosition());
        }
        return false;
    }
}
