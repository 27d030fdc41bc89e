/*
 * Shows the downloadable files passed in the launch intent as a four-column thumbnail grid, lets
 * the user select them, and starts a download for each selected file. The adapter owns its copy of
 * the file list, while selectedFiles is shared: holders read it in bind and change it on tap, and
 * the select-all control replaces it as a whole. After each change the toolbar title shows the
 * selected count and updateSelectAllState refreshes the select-all icon and text. A tap on
 * download with storage access starts the downloads on a background thread and closes the screen.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.RequestBuilder;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.TintDrawables;
import decoration.SpacingItemDecoration;
import app.download.DownloadManager2;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.util.DensityUtils;
import app.util.ListUtils;
import app.web.util.WebUtils;
import webutil.DbFileUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private SelectDownloadActivity.DownloadAdapter adapter;
    private LinearLayout selectAllLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private LinearLayout downloadLayout;

    /**
     * Membership is checked with contains and remove, so two files count as the same item when
     * DownloadFile equality says so.
     */
    public List selectedFiles;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySelectDownload;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.toolbar = (Toolbar) this.findViewById(ViewIds.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectDownloadActivity.this.onBackPressed();
            }
        });
        // The title starts at zero because nothing is selected yet.
        toolbar.setTitle(String.format(getString(StringRes.selectedCount), 0));
        this.selectAllLayout = (LinearLayout) this.findViewById(ViewIds.selectAllLayout);
        this.selectAllLayout.setOnClickListener(this);
        this.selectAllIcon = (AppCompatImageView) this.findViewById(ViewIds.selectAllIcon);
        this.selectAllText = (TextView) this.findViewById(ViewIds.selectAllText);
        this.downloadLayout = (LinearLayout) this.findViewById(ViewIds.downloadLayout);
        this.downloadLayout.setOnClickListener(this);
        // The list is created before the adapter is attached and filled, because every bind checks
        // membership in it.
        this.selectedFiles = new ArrayList();
        RecyclerView downloadRecyclerView = (RecyclerView) this.findViewById(ViewIds.downloadRecyclerView);
        // Four columns, with 4 dp of spacing between items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        downloadRecyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 4.0F)));
        downloadRecyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = new SelectDownloadActivity.DownloadAdapter(this);
        downloadRecyclerView.setAdapter(this.adapter);
        this.loadDownloadFiles();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.selectAllLayout) {
            // Compares counts, not contents: for example, 5 of 5 selected clears to 0, while 3 of
            // 5 becomes all 5. With an empty grid, 0 equals 0, so the tap clears.
            if (this.selectedFiles.size() == this.adapter.getItemCount()) {
                this.selectedFiles.clear();
            } else {
                this.selectedFiles.clear();
                this.selectedFiles.addAll(this.adapter.getFiles());
            }

            this.toolbar.setTitle(String.format(this.getString(StringRes.selectedCount), this.selectedFiles.size()));
            this.updateSelectAllState();
            // A full rebind updates every visible checkbox and mask together.
            this.adapter.notifyDataSetChanged();
        } else if (id == ViewIds.downloadLayout) {
            // Without storage access only the permission is asked for, and the screen stays open
            // for the answer; a tap after the grant starts the downloads.
            if (!WebUtils.hasStoragePermission(this)) {
                DbFileUtils.requestStoragePermission(this);
                return;
            }
            (new Thread(new Runnable() {
                public void run() {
                    for (DownloadFile downloadFile : (List<DownloadFile>) SelectDownloadActivity.this.selectedFiles) {
                        DownloadManager2.getInstance().startDownload(downloadFile.getUrl(), downloadFile.getFileName(), downloadFile.getMediaType());
                    }

                }
            })).start();
            this.finish();
        }
    }

    private void loadDownloadFiles() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // setFiles copies the list into the adapter's own list; a missing intent leaves the
            // grid empty.
            this.adapter.setFiles(intent.getParcelableArrayListExtra("key_download_image_list"));
        }
    }

    private void updateSelectAllState() {
        // All selected means the counts are equal, so an empty grid also shows the checked icon
        // and the deselect text.
        boolean isAllSelected = this.selectedFiles.size() == this.adapter.getItemCount();
        this.selectAllIcon.setImageResource(isAllSelected ? DrawableIds.selectAllChecked : DrawableIds.selectAllUnchecked);
        this.selectAllIcon.setColorFilter(isAllSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorSecondary());
        this.selectAllText.setText(isAllSelected ? StringRes.deselectAll : StringRes.selectAll);
    }

    /**
     * Binds one grid cell, and toggles that file's membership in selectedFiles when the cell is
     * tapped.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Activity activity;
        private final AppCompatImageView thumbnail;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout maskLayout;
        private DownloadFile file;

        public void bind(DownloadFile file) {
            this.file = file;
            TintDrawables.applyCheckBoxTintSimple(this.activity, this.checkBox, false);
            // Recycled holders keep old views, so both the checked and the unchecked state are set
            // on every bind.
            if (SelectDownloadActivity.this.selectedFiles.contains(this.file)) {
                this.checkBox.setChecked(true);
                this.maskLayout.setVisibility(View.VISIBLE);
            } else {
                this.checkBox.setChecked(false);
                this.maskLayout.setVisibility(View.GONE);
            }

            // The thumbnail is loaded from the file URL only while the host is a BaseActivity that
            // is not destroyed; otherwise no image request is made.
            if (this.activity instanceof BaseActivity && !((BaseActivity)this.activity).isDestroyed()) {
                com.bumptech.glide.Glide.with(this.activity).load(file.getUrl()).placeholder(DrawableIds.imagePlaceholder).error(DrawableIds.imagePlaceholder).priority(com.bumptech.glide.Priority.HIGH).centerCrop().dontAnimate().into(this.thumbnail);
            }

        }

        public DownloadViewHolder(Activity activity, View view) {
            super(view);
            view.setOnClickListener(this);
            this.activity = activity;
            this.thumbnail = (AppCompatImageView) view.findViewById(ViewIds.thumbnail);
            this.checkBox = (AppCompatCheckBox) view.findViewById(ViewIds.checkBox);
            this.maskLayout = (FrameLayout) view.findViewById(ViewIds.maskLayout);
        }

        /**
         * Only this cell changes, so the adapter is not notified; the header state and the count
         * are refreshed directly.
         */
        public void onClick(View view) {
            if (SelectDownloadActivity.this.selectedFiles.contains(this.file)) {
                this.checkBox.setChecked(false);
                this.maskLayout.setVisibility(View.GONE);
                SelectDownloadActivity.this.selectedFiles.remove(this.file);
            } else {
                this.checkBox.setChecked(true);
                this.maskLayout.setVisibility(View.VISIBLE);
                SelectDownloadActivity.this.selectedFiles.add(this.file);
            }

            SelectDownloadActivity.this.updateSelectAllState();
            SelectDownloadActivity.this.toolbar.setTitle(String.format(SelectDownloadActivity.this.getString(StringRes.selectedCount), SelectDownloadActivity.this.selectedFiles.size()));
        }
    }

    /**
     * Keeps its own list of files, replaced only through setFiles; getFiles returns that same
     * list, which the select-all tap copies.
     */
    private class DownloadAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final List files;

        public List getFiles() {
            return this.files;
        }

        /**
         * Clears first, so an empty input leaves the grid empty, then notifies so that the grid
         * redraws.
         */
        public void setFiles(List files) {
            this.files.clear();
            if (ListUtils.size(files) > 0) {
                this.files.addAll(files);
            }

            this.notifyDataSetChanged();
        }

        public DownloadAdapter(Activity activity) {
            this.activity = activity;
            this.files = new ArrayList();
        }

        public int getItemCount() {
            return this.files.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The bounds check skips any position outside the current list instead of failing.
            if (holder instanceof SelectDownloadActivity.DownloadViewHolder && position >= 0 && position < ListUtils.size(this.files)) {
                ((SelectDownloadActivity.DownloadViewHolder) holder).bind((DownloadFile) this.files.get(position));
            }

        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectDownloadActivity.DownloadViewHolder(this.activity, this.activity.getLayoutInflater().inflate(LayoutIds.itemSelectDownload, parent, false));
        }
    }
}
