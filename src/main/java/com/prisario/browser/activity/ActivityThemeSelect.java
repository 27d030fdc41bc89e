/*
 * Shows a swipeable carousel of colour themes where the user can download URL-based picture
 * themes, apply the selected theme and toggle dark icons. start passes the list and the initial
 * theme through ExtraStore, and initViews reads them, wires the views and registers
 * downloadListener, which onDestroy unregisters. Each page change updates selectedTheme and
 * switches the ViewFlipper: child 0 holds the use button, child 1 the in-use label, and child 2
 * the download label and progress bar. Applying a theme saves it off the UI thread, sets it on
 * ThemeManager and closes the screen.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.theme.DefaultColorTheme;
import com.android.theme.PictureColorTheme;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.NoScrollLoopViewPager;
import com.prisario.browser.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;

import adapter.ThemeAdapter;

import app.util.DisplayUtils;
import util.ExtraStore;
import app.util.ListUtils;
import util.ObjectUtils;
import util.PathManager;
import util.DrawableUtils;
import app.util.StatusBarUtils;
import util.ColorUtils;
import util.ToastUtils;
import util.ViewUtils;

import settings.DarkModeConfig;

import java.util.ArrayList;
import java.util.List;

import net.fast.web.browser.R;

import transformer.PageTransformer;

import downloader.ThemeDownloader;

import download.DownloadListener;
import download.DownloadManager;

import helper.ActivityUtils;

import theme.BaseColorTheme;
import theme.ThemeUtils;

import manager.ThemeManager;

import util.AppConfig;

import task.TaskRunner;

public class ActivityThemeSelect extends WebBaseActivity implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * This is the theme passed in at start; onSaveInstanceState stores it again so a recreated
     * activity reopens on it.
     */
    private DefaultColorTheme originalTheme;
    private DefaultColorTheme selectedTheme;
    private PageTransformer pageTransformer;
    private Toolbar toolbar;
    private ViewFlipper viewFlipper;
    private NoScrollLoopViewPager viewPager;
    private ThemeAdapter themeAdapter;
    private TextView useThemeText;
    private TextView downloadText;
    private TextView usingNowText;
    private ProgressBar downloadProgress;
    private View darkIconsButton;
    private AppCompatImageView darkIconsImage;
    private TextView darkIconsText;
    private boolean darkMode;
    private List themeList = new ArrayList<>();
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            // Events for other URLs are ignored, so a download still running after paging away
            // leaves the current page's buttons alone.
            if (selectedTheme != null && ObjectUtils.areEqual(selectedTheme.getDownloadUrl(), url)) {
                viewFlipper.setDisplayedChild(2);
                // The byte counts become a whole percentage; 512 of 2048 gives 25.
                int ratio = (int) ((float) progress / total * 100.0F);
                downloadText.setText(ratio + "%");
                downloadProgress.setProgress(ratio);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (selectedTheme != null && ObjectUtils.areEqual(selectedTheme.getDownloadUrl(), url)) {
                viewFlipper.setDisplayedChild(2);
                // Paging is locked while the selected theme downloads and is unlocked in
                // onDownloadFinished.
                viewPager.setNoScroll(true);
                downloadText.setText("0%");
                downloadProgress.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String url, int resultCode) {
            if (selectedTheme != null && ObjectUtils.areEqual(selectedTheme.getDownloadUrl(), url)) {
                viewPager.setNoScroll(false);
                // Codes 0 and 1 show a success or failure toast and refresh the buttons. Any other
                // code shows the download error and leaves the flipper on the progress child.
                if (resultCode == 0 || resultCode == 1) {
                    ToastUtils.show(ActivityThemeSelect.this,
                            resultCode == 0 ? R.string.download_succeed : R.string.download_failed);
                    updateButtonsForTheme(selectedTheme);
                } else {
                    ActivityUtils.showDownloadError(ActivityThemeSelect.this);
                }
            }
        }
    };

    public static void start(Activity activity, List list, DefaultColorTheme theme) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        ExtraStore.put("theme_list", list);
        ExtraStore.put("select_color_theme", theme);
        activity.startActivity(intent);
    }

    private void updateDarkIconsColor() {
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        // Icon and label always share a colour; the first colour applies only when neither night
        // mode nor dark icons is on.
        darkIconsImage.setColorFilter(!nightMode && !darkMode ? -15000802 : -1, PorterDuff.Mode.SRC_IN);
        darkIconsText.setTextColor(!nightMode && !darkMode ? -15000802 : -1);
    }

    private void applyThemeToView(BaseColorTheme colorTheme, TextView textView) {
        int radius = DisplayUtils.dpToPx(this, 24.0F);
        ViewUtils.setBackground(textView, DrawableUtils.createPressedDrawable(colorTheme.getThemeColor(), 452984831, radius));
        textView.setTextColor(ColorUtils.createColorStateList(-1, colorTheme.getThemeColor()));
    }

    private void updateButtonsForTheme(DefaultColorTheme colorTheme) {
        BaseColorTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        // A temporary current theme never counts as in use, so it still gets the use button.
        if (!currentTheme.isTemporary() && ObjectUtils.areEqual(colorTheme, currentTheme)) {
            viewFlipper.setDisplayedChild(1);
            applyThemeToView(colorTheme, usingNowText);
            return;
        }
        if (colorTheme.getType() == PictureColorTheme.TYPE_URL) {
            // For URL themes, download state 3 shows the use button; any other state shows the
            // download label with progress reset to 0.
            if (ThemeDownloader.getDownloadState(colorTheme.getDownloadUrl()) == 3) {
                viewFlipper.setDisplayedChild(0);
                applyThemeToView(colorTheme, useThemeText);
                return;
            }
            downloadText.setText(R.string.download);
            applyThemeToView(colorTheme, downloadText);
            downloadProgress.setProgress(0);
            viewFlipper.setDisplayedChild(2);
            return;
        }
        viewFlipper.setDisplayedChild(0);
        applyThemeToView(colorTheme, useThemeText);
    }

    private void updateDarkIconsButton(boolean isDarkModeEnabled) {
        // The button is hidden for type 0 themes. When dark icons are enabled, the background
        // takes selectedTheme's colour, so selectedTheme must be non-null; initViews calls this
        // only after setting it from a non-null originalTheme.
        darkIconsButton.setVisibility(selectedTheme != null && selectedTheme.getType() == 0 ? View.GONE : View.VISIBLE);
        int backgroundColor = ThemeManager.getInstance().isNightMode() ? 452984831 : -1;
        darkIconsButton.setBackground(DrawableUtils.createRoundDrawable(1000.0F, isDarkModeEnabled ? selectedTheme.getThemeColor() : backgroundColor));
        updateDarkIconsColor();
    }

    @Override
    protected void initViews(Bundle bundle) {
        List list = (List) ExtraStore.get("theme_list", true);
        themeList = list;
        if (list != null && !list.isEmpty()) {
            BaseColorTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            for (DefaultColorTheme theme : (List<DefaultColorTheme>) themeList) {
                // List entries equal to the current theme take its colour, so their previews show
                // the colour in use.
                if (currentTheme != null && currentTheme.equals(theme)) {
                    theme.setThemeColor(currentTheme.getThemeColor());
                }
            }

            DefaultColorTheme initialTheme = (DefaultColorTheme) ExtraStore.get("select_color_theme", true);
            selectedTheme = initialTheme;
            originalTheme = initialTheme;
            // indexOf returns -1 when the initial theme is not in the list; the task below clamps
            // that to page 0.
            int index = themeList.indexOf(initialTheme);

            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
            toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            darkIconsButton = findViewById(R.id.btn_dark_icons);
            darkIconsButton.setOnClickListener(this);
            darkIconsImage = findViewById(R.id.btn_dark_icons_icon);
            darkIconsText = findViewById(R.id.btn_dark_icons_text);
            viewFlipper = findViewById(R.id.view_flipper);
            useThemeText = findViewById(R.id.use_theme);
            useThemeText.setOnClickListener(this);
            downloadText = findViewById(R.id.download_text_view);
            downloadText.setOnClickListener(this);
            downloadProgress = findViewById(R.id.download_progress_bar);
            downloadProgress.setMax(100);
            usingNowText = findViewById(R.id.using_now);

            viewPager = findViewById(R.id.viewpager);
            viewPager.setScrollODirectionRatio(0.5F);
            viewPager.setOffscreenPageLimit(2);
            pageTransformer = new PageTransformer();
            viewPager.setPageTransformer(false, pageTransformer);

            // The task uses themeAdapter, which is assigned further down, so it depends on
            // executeTask running it after that assignment. onPageSelected is called directly so
            // that selectedTheme and the buttons are set for the first page.
            executeTask(new TaskRunner.NamedTask("updateSelectedIndex") {
                @Override
                public void run() {
                    viewPager.setCurrentItem(Math.max(index, 0), false);
                    onPageSelected(Math.max(index, 0), false);
                    themeAdapter.setPageTransformer(pageTransformer);
                }
            }, true);

            if (originalTheme != null) {
                // darkMode is read before the adapter is built, so the adapter starts with the
                // stored dark-icons setting.
                darkMode = ((DarkModeConfig) ThemeManager.getInstance().getThemeConfig()).isDarkIcons();
                updateDarkIconsButton(darkMode);
            }

            themeAdapter = new ThemeAdapter(this);
            (themeAdapter).setDarkIcons(darkMode);
            (themeAdapter).setThemes(themeList);
            viewPager.setAdapter(themeAdapter);
            viewPager.addPageChangeListener(this);

            ((ThemeViewPagerContainer) findViewById(R.id.viewpager_parent)).setTouchProxyView(viewPager);
            // Progress events reach this screen only between this call and the unregister in
            // onDestroy.
            DownloadManager.register(downloadListener);
            updateDarkIconsColor();
        } else {
            // With no theme list there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    public int getThemeBarColor() {
        return ThemeManager.getInstance().isNightMode() ? -15262943 : -592138;
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();
        // The toolbar tint and the dark-icons colours both depend on night mode, so both are
        // recomputed after the base theming.
        ThemeManager.getInstance().tintToolbar(toolbar);
        updateDarkIconsColor();
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        List list = (themeAdapter).getThemes();
        // Positions outside the adapter's list are ignored, which leaves selectedTheme unchanged.
        if (ListUtils.isInvalidIndex(list, position)) {
            return;
        }
        selectedTheme = (DefaultColorTheme) list.get(position);
        updateButtonsForTheme(selectedTheme);
        updateDarkIconsButton(darkMode);
        onThemeSelected();
    }

    @Override
    public void finish() {
        super.finish();
        ExtraStore.get("theme_list", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    @Override
    public void onThemeSelected() {
    }

    @Override
    public void onClick(View clickedView) {
        // Clicks before any theme is selected do nothing.
        if (selectedTheme == null) {
            return;
        }
        int viewId = clickedView.getId();
        if (viewId == R.id.btn_dark_icons) {
            DarkModeConfig config = (DarkModeConfig) ThemeManager.getInstance().getThemeConfig();
            // The new value inverts the stored config, not the local field, and is written back
            // before the button and every adapter page are refreshed.
            darkMode = !config.isDarkIcons();
            config.setDarkIcons(darkMode);
            updateDarkIconsButton(darkMode);
            themeAdapter.setDarkIcons(darkMode);
            themeAdapter.notifyDarkIconsChanged();
        } else if (viewId == R.id.use_theme) {
            // The theme is captured in a local, so the background save works on the clicked theme
            // even if the page changes meanwhile.
            DefaultColorTheme theme = selectedTheme;
            BaseColorTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            // Nothing happens when the selected theme is already the current, non-temporary theme.
            if (currentTheme.isTemporary() || !ObjectUtils.areEqual(theme, currentTheme)) {
                AppConfig.getExecutor().execute(() -> {
                    // The save runs on the shared executor. Only on success does the UI thread
                    // reload the adapter if the list changed, apply the theme and close.
                    if (!theme.saveTo(PathManager.getInstance().getThemeDirectory())) {
                        ToastUtils.show(this, R.string.failed);
                    } else {
                        runOnUiThread(() -> {
                            if (ThemeUtils.isListChanged(themeAdapter.getThemes())) {
                                themeAdapter.reloadThemes();
                            }
                            ThemeManager.getInstance().setCurrentTheme(theme);
                            finish();
                        });
                    }
                });
            }
        } else if (viewId == R.id.download_text_view) {
            DefaultColorTheme theme = selectedTheme;
            if (theme.getType() == PictureColorTheme.TYPE_URL) {
                // The label's background is cleared and the bar is tinted with the theme colour
                // before the download starts.
                downloadText.setBackground(null);
                downloadProgress.setProgressTintList(ColorStateList.valueOf(theme.getThemeColor()));
                ThemeDownloader.download(theme.getDownloadUrl(), downloadListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.unregister(downloadListener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the original theme, not the currently paged one, under the keys initViews
        // reads, so a recreated activity reopens on its starting theme.
        ExtraStore.put("theme_list", themeList);
        ExtraStore.put("select_color_theme", originalTheme);
    }
}
