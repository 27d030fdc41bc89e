/*
 * Renders one download task as a row: a file-type icon, the name, and a status line, size text and
 * progress control chosen by the task's numeric status, plus a selection checkbox and a more
 * button. The constructor tints once with refreshTheme(true); each bind calls refreshTheme(false),
 * which re-tints only if the night mode has flipped since the holder last checked. The caller sets
 * selection mode and the selected list before bind. highlightName can run after bind to replace
 * the name with a search-highlighted version. Taps on the row, the progress control and the more
 * button, and long presses on the row, reach the ItemClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.view.DownloadProgress;
import com.lzy.okserver.model.ProgressExtra1;

import app.browser.BrowserUtils;
import browser.AppUtils;
import app.browser.MimeTypeUtil;
import app.browser.TintDrawables;
import app.resids.ViewIds;
import app.res.value.StringRes;
import app.settings.ThemeManager;

import app.listener.ItemClickListener;

import format.DownloadStatusText;

import app.model.DownloadRecord;

import java.util.ArrayList;

public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    public final AppCompatCheckBox checkBox;
    public final ImageView thumbnail;
    public final View progressRow;
    public final TextView nameView;
    public final TextView statusView;
    public final View sizeRow;
    public final TextView sizeView;
    public final DownloadProgress progressBar;
    public final AppCompatImageView moreButton;
    public final TextView timeView;
    private final Activity activity;
    private final ItemClickListener listener;
    /**
     * Night mode as recorded by the last refreshTheme; comparing against it is how a later bind
     * detects a theme switch.
     */
    public boolean nightMode;
    public DownloadRecord task;
    private boolean selectionMode = false;
    /**
     * Queried only with contains, so membership depends on DownloadRecord equality. While it is
     * null the checkbox keeps its recycled state.
     */
    private ArrayList selectedTasks = null;
    private String keyword;

    public DownloadViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.checkBox = (AppCompatCheckBox) itemView.findViewById(ViewIds.itemCheckBox);
        this.thumbnail = (ImageView) itemView.findViewById(ViewIds.itemIcon);
        this.progressRow = itemView.findViewById(ViewIds.itemIndicator);
        this.nameView = (TextView) itemView.findViewById(ViewIds.itemTitle);
        this.statusView = (TextView) itemView.findViewById(ViewIds.itemStatus);
        this.sizeRow = itemView.findViewById(ViewIds.itemSizeRow);
        this.sizeView = (TextView) itemView.findViewById(ViewIds.itemSize);
        this.progressBar = (DownloadProgress) itemView.findViewById(ViewIds.itemProgress);
        this.moreButton = (AppCompatImageView) itemView.findViewById(ViewIds.itemMore);
        this.timeView = (TextView) itemView.findViewById(ViewIds.itemTime);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The progress control has its own click listener, so its taps reach onClick with that
        // view as the argument, separate from taps on the row.
        this.progressBar.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.nightMode = ThemeManager.getInstance().isNightMode();
        // Force is passed because nightMode was just synced, so a change check would find none and
        // the first tint would be skipped.
        refreshTheme(true);
    }

    public void bind(DownloadRecord task) {
        String mimeType;
        refreshTheme(false);
        this.task = task;
        this.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        if (this.selectionMode) {
            if (this.selectedTasks != null) {
                this.checkBox.setChecked(this.selectedTasks.contains(task));
            }
        }
        // The MIME type comes from a ProgressExtra1 extra; any other extra, or none, falls back to
        // the wildcard type.
        if (task.extra instanceof ProgressExtra1) {
            mimeType = ((ProgressExtra1) task.extra).mMimeType;
        } else {
            mimeType = "*/*";
        }
        // Status 5 is a finished download, whose icon comes from the saved file
        MimeTypeUtil.loadFileIcon(this.activity, this.task.status == 5 ? this.thumbnail : this.thumbnail, mimeType, this.task.status == 5 ? this.task.filePath : this.task.url);
        if (task.extra instanceof ProgressExtra1) {
            // The indicator row shows only for a status-5 task whose isOpenedFile flag is 0. Any
            // other status, or a nonzero flag, hides it.
            this.progressRow.setVisibility((this.task.status != 5 || ((ProgressExtra1) this.task.extra).isOpenedFile != 0) ? View.GONE : View.VISIBLE);
        } else {
            // Tasks without a ProgressExtra1 extra never show the indicator row.
            this.progressRow.setVisibility(View.GONE);
        }
        this.nameView.setText(this.task.fileName);
        // Both byte counts become localized size strings. The paused and running cases join them
        // as downloaded/total.
        String finishedStr = Formatter.formatFileSize(this.activity, task.downloadedSize);
        String totalStr = Formatter.formatFileSize(this.activity, task.totalSize);
        // Only a finished task shows its date; a recycled row must not keep it.
        this.timeView.setVisibility(View.GONE);
        // Statuses 0 and 3 both render as paused, 1 as queued, 2 as running, 4 as failed and 5 as
        // finished. Any other value matches no case and leaves the status, size and progress views
        // as the recycled row had them.
        switch (this.task.status) {
            case 0:
            case 3:
                this.statusView.setTextColor(ThemeManager.getInstance().getMinorTextColor());
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(StringRes.statusPaused);
                this.sizeRow.setVisibility(View.VISIBLE);
                this.sizeView.setVisibility(View.VISIBLE);
                this.sizeView.setText(finishedStr + "/" + totalStr);
                this.progressBar.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
                // Both paused statuses give the progress control state 3; the other cases pass
                // their own status number.
                this.progressBar.setState(3);
                break;
            case 1:
                this.statusView.setTextColor(ThemeManager.getInstance().getMinorTextColor());
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(StringRes.statusQueued);
                this.sizeRow.setVisibility(View.GONE);
                this.sizeView.setVisibility(View.GONE);
                this.progressBar.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
                this.progressBar.setState(1);
                break;
            case 2:
                // A running task's speed text uses this fixed ARGB color rather than the theme's
                // minor text color.
                this.statusView.setTextColor(-11890696);
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(DownloadStatusText.formatSpeed(this.task.speed));
                this.sizeRow.setVisibility(View.VISIBLE);
                this.sizeView.setVisibility(View.VISIBLE);
                this.sizeView.setText(finishedStr + "/" + totalStr);
                this.progressBar.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
                this.progressBar.setState(2);
                // Only the running case pushes a progress value; the other states rely on setState
                // alone.
                this.progressBar.setProgress(this.task.progress);
                break;
            case 4:
                // Failure text uses another fixed ARGB color, which does not change with the
                // theme.
                this.statusView.setTextColor(-2218972);
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setText(StringRes.statusFailed);
                this.sizeRow.setVisibility(View.GONE);
                this.sizeView.setVisibility(View.GONE);
                this.progressBar.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
                this.progressBar.setState(4);
                break;
            case 5:
                this.statusView.setVisibility(View.GONE);
                this.sizeRow.setVisibility(View.GONE);
                this.sizeView.setVisibility(View.VISIBLE);
                // A finished task shows only the total size, not the downloaded/total pair.
                this.sizeView.setText(totalStr);
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.setState(5);
                this.timeView.setVisibility(View.VISIBLE);
                this.timeView.setText(AppUtils.formatDateTime(task.date));
                break;
        }
        // The more button is hidden in selection mode, just as the progress control is hidden for
        // unfinished tasks.
        this.moreButton.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
    }

    // Re-tints the row only when forced or when the night mode has changed since the last call
    public void refreshTheme(boolean force) {
        // The change is measured before nightMode is overwritten on the next line; doing it the
        // other way round would never see a change.
        boolean changed = ThemeManager.getInstance().isNightMode() != this.nightMode;
        this.nightMode = ThemeManager.getInstance().isNightMode();
        if (!force) {
            if (!changed) {
                return;
            }
        }
        // The null checks let refreshTheme tolerate a layout without these views.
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

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * This method reads task, so calling it before the first bind throws a NullPointerException.
     * An empty or null keyword restores the plain file name.
     */
    public void highlightName(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            this.nameView.setText(this.task.fileName);
        } else {
            this.nameView.setText(BrowserUtils.highlightMatches(this.task.fileName, keyword));
        }
    }

    public void setSelectedTasks(ArrayList selectedTasks) {
        this.selectedTasks = selectedTasks;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The same handler serves the row, the progress control and the more button; the view argument
     * tells them apart.
     */
    @Override
    public void onClick(View view) {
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
