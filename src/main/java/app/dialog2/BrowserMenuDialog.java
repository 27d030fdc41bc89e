/*
 * Builds and runs the browser's bottom menu dialog, plus a secondary text size dialog opened from
 * it. Construction inflates and binds the menu views, shows the dialog, then styles and sizes its
 * window; onClick dismisses the menu before acting on the tapped item. Both dialogs share one
 * pattern: the banner is hidden 400 ms after showing, and a show of the banner is scheduled under
 * the same task name 500 ms after dismissal, so a new dialog cancels a pending show. The isDone
 * flag links the text size dialog's confirm and cancel buttons to its dismiss listener, which
 * either saves or reverts the size.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.ImageViewCompat;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.view.AppWallCountView;

import app.browser.BrowserUtils2;
import app.browser.PermissionUtils;
import helper.PermissionHelper;
import app.browser.ShortcutUtil;
import app.browser.ui.AppState;
import config.BrowserConfig;
import app.download.OfflineWebStore;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import app.tabmode.TabIdProvider;
import app.task.TaskScheduler;
import app.utils.StatusBarTinter;
import app.tip.TipHelper;
import app.util.ColorStateUtil;
import app.util.DelayedExecutor;
import app.util.StatusBarUtils;
import app.util.ToastUtil;

import java.util.List;
import java.util.Locale;

/**
 * Registered as the click listener for the menu root and each menu item, so every tap, including
 * one outside the content panel, reaches onClick.
 */
public class BrowserMenuDialog implements View.OnClickListener {
    private final MainActivity activity;
    private final Window window;
    /**
     * Created and shown once in the constructor; onClick dismisses it before handling any item.
     */
    private final AlertDialog menuDialog;
    /**
     * Null until the text size item is first tapped; each tap builds a new dialog and replaces
     * this reference.
     */
    private AlertDialog textSizeDialog;
    private View menuInnerView; // 主菜单中间布局view
    private View menuRootView; // 主菜单root布局view
    private View sizeInnerView; // size dialog Inner View
    private View sizeRootView; // size dialog root View
    /**
     * Set to true only by the confirm button. The text size dismiss listener reads it to choose
     * between saving and reverting, then resets it to false.
     */
    private boolean isDone = false;
    /**
     * The night mode icon and text views, and the user agent icon and text views below, are looked
     * up in bindMenuViews and then restyled by show, onClick and updateAgentMode.
     */
    private AppCompatImageView ivNight;
    private TextView tvNight;
    private AppCompatImageView ivAgent;
    private TextView tvAgent;

    public BrowserMenuDialog(MainActivity activity) {
        this.activity = activity;
        // 构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, StyleIds.menuDialogTheme);
        // 生成主menu view
        View layoutDialog = inflateMenuView();
        // inflateMenuView has already bound listeners and item states, so the view is ready before
        // builder.show() attaches it.
        builder.setView(layoutDialog);
        menuDialog = builder.show();
        // On dismissal, the banner becomes visible again after 500 ms under the task name
        // "ShowBannerParentLayout", which the delayed runnable below can cancel.
        menuDialog.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TaskScheduler.schedule(
                        "ShowBannerParentLayout",
                        new Runnable() {
                            @Override
                            public void run() {
                                activity.setBannerLayoutVisibility(View.VISIBLE);
                            }
                        },
                        500);
                }
            });
        // set window style
        window = menuDialog.getWindow();
        applyWindowStyle(window, menuInnerView);
        // update menu layout
        updateWindowLayout(activity.getResources().getConfiguration(), window, menuInnerView);
        // 400 ms after showing, any pending banner show is cancelled and the banner is hidden. A
        // menu reopened within 500 ms of an earlier dismissal therefore keeps the banner hidden.
        DelayedExecutor.getInstance()
            .postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.cancel("ShowBannerParentLayout");
                        activity.setBannerLayoutVisibility(View.GONE);
                    }
                },
                400);
    }

    /** 通过LayoutInflater生成主menu View */
    private View inflateMenuView() {
        menuRootView = activity.getLayoutInflater().inflate(LayoutIds.menuDialog, null);
        menuInnerView = menuRootView.findViewById(ViewIds.dialogContent);
        bindMenuViews(menuRootView);
        // The window field is not assigned yet at this point, so applyWindowStyle returns early;
        // the theme and night mode colors are still applied, and the constructor styles the window
        // afterwards.
        show();
        // 更新menu item disable 状态
        updateItemStates(menuRootView);
        return menuRootView;
    }

    /**
     * Every menu item is wired to this class as its click listener.
     */
    private void bindMenuViews(View menuRootView) {
        menuRootView.setOnClickListener(this);
        menuRootView.findViewById(ViewIds.translate).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.downloads).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.screenshot).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.nightMode).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.favorite).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.linkList).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.userAgent).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.addShortcut).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.offlinePage).setOnClickListener(this);
        menuRootView.findViewById(ViewIds.textSize).setOnClickListener(this);

        AppWallCountView appWallCountView = menuRootView.findViewById(ViewIds.downloadCount);
        // The download count badge is shown only when a current web view exists, its client
        // reports at least one download file, and downloads are allowed. For example, 3 files with
        // downloads allowed gives the text "3"; 0 files or a null list hides the badge.
        if (AppState.getInstance().getCurrentWebView() != null) {
            CustomWebView currentWebView = AppState.getInstance().getCurrentWebView();
            CustomWebViewClient cwcc = currentWebView.getCustomWebViewClient();
            List offlines = cwcc.getDownloadFiles();
            //文件数目是大于0 && 允许下载的条件下再显示数字边框
            if (offlines != null && offlines.size() > 0 && cwcc.isAllowDownload()) {
                appWallCountView.setVisibility(View.VISIBLE);
                appWallCountView.setText(String.valueOf(offlines.size()));
            } else {
                appWallCountView.setVisibility(View.GONE);
            }
        } else {
            appWallCountView.setVisibility(View.GONE);
        }
        ivNight = menuRootView.findViewById(ViewIds.nightModeIcon);
        ivNight.setSelected(ThemeManager.getInstance().isNightMode());
        tvNight = menuRootView.findViewById(ViewIds.nightModeText);
        tvNight.setSelected(ThemeManager.getInstance().isNightMode());
        ivAgent = menuRootView.findViewById(ViewIds.userAgentIcon);
        tvAgent = menuRootView.findViewById(ViewIds.userAgentText);
        // The stored user agent mode defaults to 0 when the preference is unset.
        updateAgentMode(PrefsManager.getInstance().getInt("prisario_web_view_agent", 0));
    }

    /**
     * 更新dialog布局, 设置dialog位置和宽度(横屏时使用固定宽度)
     *
     * @param config
     *     Configuration
     * @param window
     *     dialog window
     * @param dialogView
     *     dialog 子View
     */
    private void updateWindowLayout(Configuration config, Window window, View dialogView) {
        // The window is made full-screen and anchored to the bottom. The root view fills it, so a
        // tap outside the content panel lands on the root's click listener.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        updateViewWidth(config, dialogView);
    }

    /** 根据 Configuration 设置 dialogView 的宽度 */
    private void updateViewWidth(Configuration config, View dialogView) {
        // Only the inner content view changes width: landscape uses the fixed
        // menuDialogLandscapeWidth dimension, and every other orientation fills the parent.
        // Nothing happens when either argument is null.
        if (config != null && dialogView != null) {
            ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
            lp.width = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? activity.getResources().getDimensionPixelOffset(DimenIds.menuDialogLandscapeWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
            dialogView.setLayoutParams(lp);
        }
    }

    /**
     * Has no effect until the text size dialog has been created; after that it applies the same
     * bottom, full-window layout to that dialog.
     */
    private void updateTextSizeLayout(Configuration config) {
        if (textSizeDialog != null) {
            Window textWindow = textSizeDialog.getWindow();
            updateWindowLayout(config, textWindow, sizeInnerView);
        }
    }

    /** 设置dialog 窗口样式：透明背景、背景遮罩及window动画 */
    private void applyWindowStyle(Window window, View dialogView) {
        // Returns early during construction, because the window is still null when show runs from
        // inflateMenuView.
        if (window == null || dialogView == null) {
            return;
        }
        window.setDimAmount(0.18f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(StyleIds.menuDialogAnimation);
        dialogView.setBackgroundResource(
            ThemeManager.getInstance().isNightMode() ? DrawableIds.menuBackgroundNight : DrawableIds.menuBackgroundDay);
        applyStatusBarStyle(window);
        // The identity of dialogView decides which root gets tinted: the menu root for the menu
        // content, otherwise the text size root.
        StatusBarTinter.tint(dialogView == menuInnerView ? menuRootView : sizeRootView, ThemeManager.getInstance().getBackgroundColor());
    }

    private void applyStatusBarStyle(Window window) {
        if (window == null) {
            return;
        }
        StatusBarUtils.setupWindow(window);
        // The last argument is true in day mode, so the status bar style follows the current
        // theme.
        StatusBarUtils.setStatusBarColor(window, ThemeManager.getInstance().getBackgroundColor(), !ThemeManager.getInstance().isNightMode());
    }

    /**
     * 显示文字大小对话框
     */
    private void showTextSizeDialog() {
        // 构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.menuDialogTheme);
        // 生成文字大小 view
        sizeRootView = activity.getLayoutInflater().inflate(LayoutIds.textSizeDialog, null);
        // The content panel receives the day or night background before the dialog is shown.
        sizeInnerView = sizeRootView.findViewById(ViewIds.dialogContent);
        sizeInnerView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.menuBackgroundNight : DrawableIds.menuBackgroundDay);
        // 显示文字大小view
        final TextView textSize = sizeRootView.findViewById(ViewIds.textSizeValue);
        // 滑动条
        final AppCompatSeekBar seekBar = sizeRootView.findViewById(ViewIds.textSizeSeekBar);

        // 依据sp中存储的文字尺寸设置滑动条进度
        final int sp = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
        // The slider maps to the size as size = progress * 5 + 50. For example, a stored 100 gives
        // progress 10, and progress 12 gives 110. Integer division rounds down values between
        // steps, so a stored 103 also gives progress 10.
        int progress = (sp - 50) / 5;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 实时更新webview字体大小
                final int realSp = progress * 5 + 50;
                textSize.setText(String.format(activity.getString(StringRes.textSizeFormat), realSp));
                // Each slider movement applies the new size right away, both to the app state and
                // to the header view scaled by 1/100. This preview is not saved until the dialog
                // is confirmed.
                AppState.getInstance().setTextSize(realSp);
                // 更新界面自定义 header 视图文字大小
                activity.getTabManagerView().getHeaderView().applyTextSize(realSp / 100F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The label starts from the stored size. The listener is attached before setProgress so
        // that moving the bar to the stored position goes through the same update path.
        textSize.setText(String.format(activity.getString(StringRes.textSizeFormat), sp));
        seekBar.setProgress(progress);
        // 更新文字大小dialog样式
        ThemeManager.getInstance().applyTheme(sizeRootView);
        builder.setView(sizeRootView);
        textSizeDialog = builder.show();
        textSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On confirm, the slider value is stored under "prisario_text_size_change" and the
                // settings are applied. On cancel, tapping outside, or any other dismissal, the
                // size captured when the dialog opened is restored. In both cases the header text
                // size is refreshed and isDone is cleared for the next use.
                final int realSp = seekBar.getProgress() * 5 + 50;
                if (!isDone) {
                    AppState.getInstance().setTextSize(sp);
                } else {
                    PrefsManager.getInstance().putInt("prisario_text_size_change", realSp);
                    AppState.getInstance().applySettings();
                }
                activity.getTabManagerView().getHeaderView().refreshTextSize();
                isDone = false;
                // Uses the same task name and 500 ms delay as the main menu's dismiss listener, so
                // either dialog's delayed banner hide can cancel it.
                TaskScheduler.schedule(
                    "ShowBannerParentLayout",
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.setBannerLayoutVisibility(View.VISIBLE);
                        }
                    },
                    500);
            }
        });
        // 点击空白关闭弹窗
        sizeRootView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textSizeDialog != null) {
                        textSizeDialog.dismiss();
                    }
                }
            });
        // 确定键
        TextView textOK = sizeRootView.findViewById(ViewIds.confirm);
        BrowserUtils2.applyInverseTextStyle(textOK);
        textOK.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before dismiss, because the dismiss listener reads isDone to
                    // decide whether to save.
                    isDone = true;
                    if (textSizeDialog != null) {
                        textSizeDialog.dismiss();
                    }
                }
            });
        // 取消键
        TextView textCancel = sizeRootView.findViewById(ViewIds.cancel);
        BrowserUtils2.applyDefaultTextStyle(textCancel);
        textCancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing isDone here makes the dismiss listener revert the size.
                    isDone = false;
                    if (textSizeDialog != null) {
                        textSizeDialog.dismiss();
                    }
                }
            });
        // set window style
        Window window = textSizeDialog.getWindow();
        applyWindowStyle(window, sizeInnerView);
        updateTextSizeLayout(activity.getResources().getConfiguration());
        // Hides the banner and cancels a pending banner show 400 ms later, the same as in the
        // constructor.
        DelayedExecutor.getInstance()
            .postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.cancel("ShowBannerParentLayout");
                        activity.setBannerLayoutVisibility(View.GONE);
                    }
                },
                400);
    }

    private void updateAgentMode(int mode) {
        // Mode 0 shows the default agent and mode 1 the desktop agent. Any other value leaves the
        // icon and text unchanged.
        switch (mode) {
            case 0:
                ivAgent.setImageResource(DrawableIds.userAgentDefaultIcon);
                tvAgent.setText(StringRes.userAgentDefault);
                break;
            case 1:
                ivAgent.setImageResource(DrawableIds.userAgentDesktopIcon);
                tvAgent.setText(StringRes.userAgentDesktop);
                break;
        }
    }

    /** 更新item气泡enable/disable 状态 */
    private void updateItemStates(View v) {
        // Every item except night mode, user agent and text size is disabled and re-themed in
        // secret mode. The screenshot item is also disabled while TabIdProvider reports active.
        final boolean isSecret = AppState.getInstance().isSecretMode();
        View forward = v.findViewById(ViewIds.translate);
        forward.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(forward, !isSecret);
        View download = v.findViewById(ViewIds.downloads);
        download.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(download, !isSecret);
        View share = v.findViewById(ViewIds.screenshot);
        share.setEnabled(!TabIdProvider.getInstance().isActive() && !isSecret);
        ThemeManager.getInstance().applyViewTheme(share, !TabIdProvider.getInstance().isActive() && !isSecret);
        View linkList = v.findViewById(ViewIds.linkList);
        linkList.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(linkList, !isSecret);
        View favoriteView = v.findViewById(ViewIds.favorite);
        favoriteView.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(favoriteView, !isSecret);
        View shortCuts = v.findViewById(ViewIds.addShortcut);
        shortCuts.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(shortCuts, !isSecret);
        View offlineView = v.findViewById(ViewIds.offlinePage);
        offlineView.setEnabled(!isSecret);
        ThemeManager.getInstance().applyViewTheme(offlineView, !isSecret);
    }

    /** 移除菜单 */
    public void dismiss() {
        // The text size dialog is closed first, so its dismiss listener runs and reverts any
        // unconfirmed size.
        if (textSizeDialog != null) {
            textSizeDialog.dismiss();
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * 获取菜单显示状态
     *
     * @return true显示菜单, false隐藏菜单
     */
    public boolean isShowing() {
        // Counts the menu as showing while either dialog is visible.
        return (menuDialog != null && menuDialog.isShowing()) ||
            (textSizeDialog != null && textSizeDialog.isShowing());
    }

    /**
     * Re-applies width rules for both dialogs after rotation, so the landscape width is used or
     * removed.
     */
    public void onConfigurationChanged(Configuration config) {
        updateWindowLayout(config, window, menuInnerView);
        updateTextSizeLayout(config);
    }

    /** 刷新菜单样式；如果正在显示文字大小选择框，则关闭该对话框并返回 */
    public void show() {
        try {
            // While the text size dialog is open, calling show closes it and skips restyling; its
            // dismiss listener then reverts or saves the size.
            if (textSizeDialog != null && textSizeDialog.isShowing()) {
                textSizeDialog.dismiss();
                return;
            }
        } catch (Exception e) {
        }
        // update dialog style
        applyWindowStyle(window, menuInnerView);
        // update texts and backgrounds.
        ThemeManager.getInstance().applyTheme(menuRootView);
        ivNight.setSelected(ThemeManager.getInstance().isNightMode());
        tvNight.setSelected(ThemeManager.getInstance().isNightMode());
        ColorStateList iconList;
        ColorStateList textList;
        // A ColorStateList uses the first entry whose states match, so the selected entry must
        // come before the default one. A selected night mode item takes the accent color;
        // otherwise the icon takes the major text color and the text takes the primary text color.
        int[][] state = new int[][] {ColorStateUtil.STATE_SELECTED, ColorStateUtil.STATE_DEFAULT};
        int[] iconColors = {ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().getMajorTextColor()};
        iconList = new ColorStateList(state, iconColors);
        ImageViewCompat.setImageTintList(ivNight, iconList);
        int[] textColors = {ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().getTextColorPrimary()};
        textList = new ColorStateList(state, textColors);
        tvNight.setTextColor(textList);
    }

    @Override
    public void onClick(View v) {
        // The menu closes before any action, including taps on the root outside the items.
        menuDialog.dismiss();
        int itemId = v.getId();
        if (itemId == ViewIds.translate) { // 翻译
            if (AppState.getInstance().isSecretMode()) {
                return;
            }
            CustomWebView currentWebView = AppState.getInstance().getCurrentWebView();
            if (currentWebView == null) {
                return;
            }
            // The current page URL is encoded and wrapped in a translate request whose target
            // language is the device's default locale language.
            String local = Locale.getDefault().getLanguage();
            currentWebView.loadUrl(
                "https://translate.google.com/translate?u="
                    + Uri.encode(currentWebView.getUrl())
                    + "&langpair=auto|"
                    + local
                    + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools");
        } else if (itemId == ViewIds.downloads) {
            // Without the storage permission, a request is made with code 4 instead of opening the
            // folder.
            if (PermissionUtils.hasPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                BrowserUtils2.openDownloadFolder(this.activity);
            } else {
                PermissionHelper.requestPermission(this.activity, 4);
            }
        } else if (itemId == ViewIds.screenshot) {
            // After the permission check, secret mode shows a toast and a missing web view does
            // nothing. Otherwise the page thumbnail is stored on the activity and shown in its
            // share button while the screenshot panel becomes visible.
            if (PermissionHelper.hasPermission(this.activity, "image")) {
                if (AppState.getInstance().isSecretMode()) {
                    ToastUtil.show(this.activity, StringRes.secretModeUnsupported);
                    return;
                }
                CustomWebView currentWebView = AppState.getInstance().getCurrentWebView();
                if (currentWebView == null) {
                    return;
                }
                activity.screenshotPanel.setVisibility(View.VISIBLE);
                activity.screenshotBitmap = currentWebView.getThumbnail();
                activity.shareButton.setImageBitmap(activity.screenshotBitmap);
            } else {
                PermissionHelper.requestPermission(activity, 3);
            }
        } else if (itemId == ViewIds.nightMode) { // 切换夜间模式
            // The new mode is the inverse of the current one. The wallpaper is hidden and a 2000
            // ms transition is shown before the mode is switched, then the item's selected state
            // is updated to match.
            ThemeManager.getInstance().setAnimating(true);
            boolean isNight = !ThemeManager.getInstance().isNightMode();
            activity.wallpaperView.setVisibility(View.INVISIBLE);
            TipHelper.showThemeTransition(activity, 2_000, isNight);
            ThemeManager.getInstance().setNightMode(isNight);
            ivNight.setSelected(isNight);
            tvNight.setSelected(isNight);
            ToastUtil.show(this.activity, isNight ? StringRes.nightModeOn : StringRes.nightModeOff);
        }
        // Starts a separate if chain rather than continuing the else-if chain; item ids are
        // distinct, so at most one branch still runs. A favorite is refused with a toast in secret
        // mode, with no web view, or on the home page.
        if (itemId == ViewIds.favorite) {
            CustomWebView currentWebView = AppState.getInstance().getCurrentWebView();
            if (AppState.getInstance().isSecretMode() || currentWebView == null || currentWebView.isHomePage()) {
                ToastUtil.show(this.activity, StringRes.favoriteUnavailable);
            } else {
                activity.showOverlay();
            }
        }
        if (itemId == ViewIds.linkList) {
            activity.showLinkList();
        } else if (itemId == ViewIds.userAgent) { // 切换 user agent
            // Flips between modes 0 and 1 and stores the result, then updates the item icon. The
            // new setting is applied and all tabs are reloaded so open pages use the new agent.
            int currentMode = PrefsManager.getInstance().getInt("prisario_web_view_agent", 0);
            // 取反
            int desMode = currentMode == 0 ? 1 : 0;
            PrefsManager.getInstance().putInt("prisario_web_view_agent", desMode);
            // 更新 agent item 图标样式
            updateAgentMode(desMode);
            AppState.getInstance().applySettings();
            AppState.getInstance().reloadAllTabs();
        } else if (itemId == ViewIds.addShortcut) {
            // Secret mode is checked through the activity here, while the other items check
            // AppState.
            if (activity.isSecretMode()) {
                ToastUtil.showLong(activity, StringRes.shortcutUnavailable);
            } else {
                final CustomWebView currentWebView = AppState.getInstance().getCurrentWebView();
                ShortcutUtil.addHomeShortcut(this.activity, currentWebView);
            }
        } else if (itemId == ViewIds.offlinePage) {
            // The storage permission is checked before secret mode. A missing permission triggers
            // a request with code 3, the same code the screenshot item uses.
            if (PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (activity.isSecretMode()) {
                    ToastUtil.show(activity, StringRes.secretModeUnsupported);
                } else {
                    OfflineWebStore.getInstance().saveCurrentPage(AppState.getInstance().getCurrentWebView());
                }
            } else {
                PermissionHelper.requestPermission(activity, 3);
            }
        } else if (itemId == ViewIds.textSize) { // 文字大小
            // The menu is already dismissed at this point, so the text size dialog replaces it on
            // screen.
            showTextSizeDialog();
        }
    }
}
