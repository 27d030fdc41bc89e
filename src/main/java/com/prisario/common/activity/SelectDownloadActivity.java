/*
 * Lets the user pick images from a list passed in through the intent and start downloads for the
 * picked ones. The intent's list fills the adapter once in initViews. The activity-level
 * selectedFiles list is the selection state that the select-all button, each grid cell and the
 * download button all read and change. Every selection change refreshes the toolbar count and the
 * select-all icon and label. Downloading needs storage permission; once it is granted, downloads
 * are started from a worker thread and the screen closes.
 */
package com.prisario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.common.activity.base.WebBaseActivity;

import decoration.GridSpaceDecoration;

import download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import net.fast.web.browser.R;

import helper.PermissionHelper;
import app.web.util.WebUtils;

import theme.ThemeManager;

import ui.ResUtil;

import util.DimenUtil;
import util.ListUtil;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout selectAllLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private LinearLayout downloadLayout;
    private DownloadAdapter adapter;

    /**
     * Holds the same DownloadFile objects as the adapter; membership is tested with contains, so
     * it relies on DownloadFile equality.
     */
    public List<DownloadFile> selectedFiles;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_download;
    }

    /**
     * Must run after the adapter exists; setFiles copies the extra's entries only when
     * ListUtil.size reports more than zero.
     */
    private void loadSelectedFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<DownloadFile> files = intent.getParcelableArrayListExtra("key_download_image_list");
            adapter.setFiles(files);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title starts at a count of 0 because nothing is selected yet.
        toolbar.setTitle(String.format(getString(R.string.selected_items), 0));

        selectAllLayout = findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.select_all_icon);
        selectAllText = findViewById(R.id.select_all_text);

        downloadLayout = findViewById(R.id.download);
        downloadLayout.setOnClickListener(this);

        // Created before the adapter binds any cell, since bind reads it.
        selectedFiles = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Four columns with 4 dp spacing between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(DimenUtil.dpToPx(this, 4.0f));
        recyclerView.addItemDecoration(spaceDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);

        loadSelectedFromIntent();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbar(toolbar);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_all) {
            // Compares counts: with 3 files and 3 selected the selection is cleared; with 2
            // selected it is cleared first and refilled with all 3, so no file appears twice.
            if (selectedFiles.size() == adapter.getItemCount()) {
                selectedFiles.clear();
            } else {
                selectedFiles.clear();
                selectedFiles.addAll(adapter.getFiles());
            }
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
            updateSelectAllState();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.download) {
            // Without storage access only the permission is asked for, and the screen stays open
            // for the answer. Otherwise every selected download starts on a new thread and the
            // activity finishes without waiting.
            if (!WebUtils.hasStoragePermission(this)) {
                PermissionHelper.requestPermission(this);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadFile downloadFile : selectedFiles) {
                        DownloadManager.getInstance().startDownload(downloadFile.getUrl(), downloadFile.getFileName(), downloadFile.getMimeType());
                    }
                }
            }).start();
            finish();
        }
    }

    /**
     * Counts equal means everything is selected; with no files and nothing selected, 0 == 0 also
     * shows the deselect-all icon and label.
     */
    private void updateSelectAllState() {
        boolean isSelectedAll = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(isSelectedAll ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(isSelectedAll ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Keeps its own list: setFiles clears it and copies the given entries in, so the caller's list
     * is never stored.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Activity activity;
        private final List<DownloadFile> files;

        public DownloadAdapter(Activity activity) {
            this.activity = activity;
            this.files = new ArrayList<>();
        }

        public List<DownloadFile> getFiles() {
            return files;
        }

        public void setFiles(List<DownloadFile> files) {
            this.files.clear();
            if (ListUtil.size(files) > 0) {
                this.files.addAll(files);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof DownloadViewHolder) {
                // Binds only when the position is inside the file list; other holder types and
                // positions are left untouched.
                if (i >= 0 && i < ListUtil.size(files)) {
                    DownloadFile file = files.get(i);
                    ((DownloadViewHolder) holder).bind(file);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DownloadViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_select_download, parent, false));
        }
    }

    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DownloadFile file;
        private final Activity activity;
        private final AppCompatImageView imageView;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout checkLayout;

        /**
         * The whole cell is the click target for toggling selection.
         */
        public DownloadViewHolder(Activity activity, @NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.activity = activity;
            this.imageView = itemView.findViewById(R.id.image);
            this.checkBox = itemView.findViewById(R.id.check_box);
            this.checkLayout = itemView.findViewById(R.id.check_layout);
        }

        /**
         * Restores the checkbox and overlay from selectedFiles on every bind, because recycled
         * holders still carry the state of the previous file.
         */
        public void bind(DownloadFile file) {
            this.file = file;
            ResUtil.tintCheckBox(activity, checkBox, false);

            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }

            // The image request is only made while the activity is a BaseActivity that has not
            // been destroyed; wallpaper drawable resources are passed to the request for its
            // placeholder states.
            if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
                Glide.with(activity)
                        .p(file.getUrl())
                        .W(R.drawable.prisario_wallpaper)
                        .k(R.drawable.prisario_wallpaper)
                        .Y(Priority.HIGH)
                        .d()
                        .i()
                        .x0(imageView);
            }
        }

        /**
         * Toggles this file in selectedFiles and updates its own checkbox and overlay directly,
         * without notifying the adapter, then refreshes the select-all state and the toolbar
         * count.
         */
        @Override
        public void onClick(View v) {
            if (selectedFiles.contains(file)) {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
                selectedFiles.remove(file);
            } else {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
                selectedFiles.add(file);
            }
            updateSelectAllState();
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
        }
    }
}
