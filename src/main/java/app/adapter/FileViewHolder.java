/*
 * Shows a java.io.File as a row with its name (highlighted when a keyword is given), its size and
 * its last-modified date, plus a checkbox and a more button that swap places in selection mode.
 * Tinting follows the force-or-changed rule in refreshTheme: the constructor forces the first
 * tint, and each bind re-tints only after a night-mode switch. The caller sets selection state
 * before bind, and clicks and long presses are forwarded to the listener with the adapter
 * position.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.browser.BrowserUtils;
import app.browser.TintDrawables;
import app.resids.ViewIds;
import app.settings.ThemeManager;

import app.listener.ItemClickListener;

import app.util.DateUtils;

public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final AppCompatCheckBox checkBox;
    public final TextView nameView;
    public final TextView infoView;
    public final AppCompatImageView moreButton;
    public boolean nightMode;
    private final Activity activity;
    private final ItemClickListener listener;
    public File file;
    private boolean selectionMode = false;
    /**
     * Queried with contains, and File.equals compares path names, so a different File object with
     * the same path counts as selected.
     */
    private ArrayList selectedFiles = null;

    public FileViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(ViewIds.itemCheckBox);
        this.nameView = (TextView) itemView.findViewById(ViewIds.itemTitle);
        this.infoView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
        this.moreButton = (AppCompatImageView) itemView.findViewById(ViewIds.itemMore);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.nightMode = ThemeManager.getInstance().isNightMode();
        // Force is needed here because nightMode was synced on the line above, so a change check
        // alone would skip the first tint.
        refreshTheme(true);
    }

    public void bind(File file, String keyword) {
        refreshTheme(false);
        this.file = file;
        this.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        if (this.selectionMode) {
            if (this.selectedFiles != null) {
                this.checkBox.setChecked(this.selectedFiles.contains(file));
            }
        }
        if (TextUtils.isEmpty(keyword)) {
            this.nameView.setText(file.getName());
        } else {
            this.nameView.setText(BrowserUtils.highlightMatches(file.getName(), keyword));
        }
        // The subtitle is the localized size, two spaces, then the formatted date. For a missing
        // file, length() and lastModified() both return 0, so the size shows as zero and 0 is
        // passed as the time.
        this.infoView.setText(Formatter.formatFileSize(this.activity, file.length()) + "  " + DateUtils.formatDate(file.lastModified(), null));
        this.moreButton.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
    }

    // Re-tints the row only when forced or when the night mode has changed since the last call
    public void refreshTheme(boolean force) {
        // The change must be computed before nightMode is updated, or it would always read as
        // false.
        boolean changed = ThemeManager.getInstance().isNightMode() != this.nightMode;
        this.nightMode = ThemeManager.getInstance().isNightMode();
        if (!force) {
            if (!changed) {
                return;
            }
        }
        if (this.moreButton != null) {
            AppCompatImageView appCompatImageView = this.moreButton;
            ThemeManager themeManager = ThemeManager.getInstance();
            int tintColor = -11775396;
            if (!themeManager.isNightMode()) {
                tintColor = Color.BLACK;
            }
            appCompatImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        if (this.checkBox != null) {
            TintDrawables.applyCheckBoxTint(this.activity, this.checkBox, false);
        }
        ThemeManager.getInstance().applyTheme(this.itemView);
    }

    /**
     * The value is only stored; it shows in the checkbox and more-button visibility once the row
     * is bound again.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSelectedFiles(ArrayList selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onClick(View view) {
        // The row and the more button share this handler; the listener tells them apart by the
        // view passed in.
        if (this.listener != null) {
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
}
