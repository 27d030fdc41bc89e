/*
 * Builds and immediately shows the browser's main menu, a bottom-anchored, full-window dialog with
 * navigation items and four toggles: cookie blocking, image loading, night mode and fullscreen.
 * Each toggle's icon and label use the selected state to mirror a stored setting, and toggleMenu()
 * re-tints them from the current theme and re-reads those settings. Choosing image loading while
 * it is off opens a second dialog with two image-mode options. Both dialogs cancel a task named
 * "ShowBannerParentLayout" and select tab 8 when they appear, and on dismissal they schedule that
 * task to select tab 0 after 500 ms.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.activity.App;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OfflineWebActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.view.AppWallCountView;

import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.resids.ViewIds;

import java.util.List;

import app.util.ColorStateUtil;
import app.util.DelayedExecutor;
import util.PackageUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import util.AppConfig;

import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import app.browser.TintDrawables;
import app.browser.ui.AppState;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import app.tabmode.TabIdProvider;
import weblib.CookieHelper;
import config.BrowserConfig;
import app.share.AppResolver;
import app.apps.ResolvedApp;
import common.AppSettings;
import app.tip.TipHelper;
import app.utils.StatusBarTinter;
import app.task.TaskScheduler;

public class MainMenuDialog implements View.OnClickListener {
    private final MainActivity activity;
    /**
     * The second dialog, for choosing an image mode; it stays null until showBanner() first runs
     * and is kept afterwards.
     */
    private AlertDialog bannerDialog;
    /**
     * The menu dialog's window; it is assigned only after the dialog is shown in the constructor,
     * so it is still null while createContent() runs.
     */
    private Window window;

    private final AlertDialog menuDialog;
    /**
     * contentView and dialogRoot belong to the menu, secondaryView and secondaryRoot to the
     * banner; applyDialogStyle compares a root against dialogRoot to pick which whole view to
     * tint.
     */
    private View contentView;
    private View dialogRoot;
    private View secondaryView;
    private View secondaryRoot;
    /**
     * Set by the more item so that toggleMenu() can close it and onConfigChanged() can forward to
     * it.
     */
    private BrowserMenuDialog floatingPanel;
    
    private AppCompatImageView cookieIcon;
    private TextView cookieLabel;
    private AppCompatImageView fullscreenIcon;
    private TextView fullscreenLabel;
    private AppCompatImageView imageModeIcon;
    private TextView imageModeLabel;
    private AppCompatImageView nightIcon;
    private TextView nightLabel;
    private AppWallCountView wallCountView;


    public MainMenuDialog(MainActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.dialogTheme);
        builder.setView(createContent());
        // builder.show() creates and displays the dialog in one step, so the menu is visible as
        // soon as the constructor returns.
        menuDialog = builder.show();
        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The reset to tab 0 is delayed 500 ms under a fixed name, so a dialog that
                // appears within that time can cancel it.
                TaskScheduler.schedule("ShowBannerParentLayout", new Runnable() {
                    @Override
                    public void run() {
                        activity.selectTab(0);
                    }
                }, 500L);
            }
        });
        window = menuDialog.getWindow();
        // Styling and layout need the real window, so they run here rather than in
        // createContent(), where window is still null.
        applyDialogStyle(window, dialogRoot);
        applyWindowLayout(activity.getResources().getConfiguration(), window, dialogRoot);
        // Cancels a reset still pending from a dialog dismissed just before, so tab 0 does not
        // replace the tab 8 selected next.
        TaskScheduler.cancel("ShowBannerParentLayout");
        activity.selectTab(8);
    }

    private View createContent() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.mainMenuDialog, null);
        dialogRoot = contentView.findViewById(ViewIds.menuContainer);
        // Views must be bound before toggleMenu(), which tints and updates the fields assigned
        // there.
        bindViews(contentView);
        // window is still null here, so the applyDialogStyle call inside toggleMenu returns early
        // and only the tints and toggle states apply; the constructor styles the window
        // afterwards.
        toggleMenu();
        refreshParent(contentView);
        return contentView;
    }

    private void bindViews(View view) {
        // The root view listens too, so a tap outside the menu items reaches onClick, which
        // dismisses the menu.
        contentView.setOnClickListener(this);
        cookieIcon = (AppCompatImageView) view.findViewById(ViewIds.cookieIcon);
        cookieLabel = (TextView) view.findViewById(ViewIds.cookieText);
        updateCookieState();
        imageModeIcon = (AppCompatImageView) view.findViewById(ViewIds.imageModeIcon);
        imageModeLabel = (TextView) view.findViewById(ViewIds.imageModeText);
        // The stored image mode falls back to the configured default when it has never been
        // written.
        updateImageMode(PrefsManager.getInstance().getInt("prisario_load_image_mode", BrowserConfig.getInstance().getDefaults().defaultImageMode));
        nightIcon = (AppCompatImageView) view.findViewById(ViewIds.nightIcon);
        nightLabel = (TextView) view.findViewById(ViewIds.nightText);
        updateNightState();
        fullscreenIcon = (AppCompatImageView) view.findViewById(ViewIds.fullscreenIcon);
        fullscreenLabel = (TextView) view.findViewById(ViewIds.fullscreenText);
        updateFullscreenState();
        view.findViewById(ViewIds.bookmarkItem).setOnClickListener(this);
        view.findViewById(ViewIds.historyItem).setOnClickListener(this);
        view.findViewById(ViewIds.downloadItem).setOnClickListener(this);
        view.findViewById(ViewIds.offlineItem).setOnClickListener(this);
        view.findViewById(ViewIds.cookieItem).setOnClickListener(this);
        view.findViewById(ViewIds.imageModeItem).setOnClickListener(this);
        view.findViewById(ViewIds.fullscreenItem).setOnClickListener(this);
        view.findViewById(ViewIds.nightItem).setOnClickListener(this);
        view.findViewById(ViewIds.exitItem).setOnClickListener(this);
        view.findViewById(ViewIds.moreItem).setOnClickListener(this);
        wallCountView = (AppWallCountView) view.findViewById(ViewIds.wallCount);
        updateWallCount();
        view.findViewById(ViewIds.themeItem).setOnClickListener(this);
        view.findViewById(ViewIds.shareItem).setOnClickListener(this);
        view.findViewById(ViewIds.settingItem).setOnClickListener(this);
    }

    private void openBookmarks() {
        BookmarkActivity.launch(activity);
    }

    /**
     * The window fills the screen anchored at the bottom. The attributes are read from the given
     * window.
     */
    private void applyWindowLayout(Configuration configuration, Window window, View view) {
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        // The view width is applied even when window is null, since applyViewWidth checks only its
        // own arguments.
        applyViewWidth(configuration, view);
    }

    private void applyViewWidth(Configuration configuration, View view) {
        if (configuration != null && view != null) {
            // The view must already carry layout params; dialogRoot and secondaryRoot are found
            // inside inflated layouts, so they get them from their parent.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // In landscape the panel takes a fixed width from resources; otherwise it spans the
            // full width.
            layoutParams.width = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? activity.getResources().getDimensionPixelOffset(DimenIds.menuLandscapeWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
        }
    }

    private void updateBannerLayout(Configuration configuration) {
        AlertDialog dialog = this.bannerDialog;
        // Nothing happens before the banner has been shown; once created, the dialog is kept and
        // re-laid out on every call.
        if (dialog != null) {
            applyWindowLayout(configuration, dialog.getWindow(), this.secondaryRoot);
        }
    }

    private void updateWallCount() {
        // The badge shows the download-file count of the current web view, so 3 files with
        // downloads allowed shows "3". It is hidden when there is no web view, the list is null or
        // empty, or downloads are not allowed.
        if (AppState.getInstance().getCurrentWebView() != null) {
            CustomWebViewClient customWebViewClient = AppState.getInstance().getCurrentWebView().getCustomWebViewClient();
            List files = customWebViewClient.getDownloadFiles();
            if (files != null && files.size() > 0 && customWebViewClient.isAllowDownload()) {
                wallCountView.setVisibility(View.VISIBLE);
                wallCountView.setText(String.valueOf(files.size()));
                return;
            }
        }
        wallCountView.setVisibility(View.GONE);
    }

    private void applyDialogStyle(Window window, View view) {
        if (window != null && view != null) {
            // A light 0.18 dim and a transparent window background leave the root's day or night
            // background as the visible panel surface.
            window.setDimAmount(0.18F);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(StyleIds.dialogAnimation);
            view.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.menuBackgroundNight : DrawableIds.menuBackgroundDay);
            applyWindowTheme(window);
            // The menu root tints the whole menu view and any other root tints the banner view,
            // both with the theme background color.
            StatusBarTinter.tint(view == dialogRoot ? contentView : secondaryView, ThemeManager.getInstance().getBackgroundColor());
        }
    }

    private void applyWindowTheme(Window window) {
        if (window == null) {
            return;
        }
        // The status bar is reset before the theme's background color is applied, and the last
        // argument is true only in day mode.
        StatusBarUtils.resetStatusBar(window);
        StatusBarUtils.applyStatusBar(window, ThemeManager.getInstance().getBackgroundColor(), !ThemeManager.getInstance().isNightMode());
    }

    private void showBanner() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.dialogTheme);
        // Each call inflates a new view and builds a new dialog, and the fields then point at the
        // latest ones.
        secondaryView = activity.getLayoutInflater().inflate(LayoutIds.imageModeDialog, null);
        ThemeManager.getInstance().applyTheme(secondaryView);
        secondaryRoot = secondaryView.findViewById(ViewIds.menuContainer);
        secondaryRoot.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.menuBackgroundNight : DrawableIds.menuBackgroundDay);
        builder.setView(secondaryView);
        bannerDialog = builder.show();
        // A tap on the banner's root view, outside the option views, closes it.
        secondaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                }
            }
        });
        bannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskScheduler.schedule("ShowBannerParentLayout", new Runnable() {
                    @Override
                    public void run() {
                        activity.selectTab(0);
                    }
                }, 500L);
            }
        });
        secondaryView.findViewById(ViewIds.imageModeOptionTwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option two stores mode 2 and option one mode 1. Both then refresh the menu's
                // image-mode toggle, apply the change through AppState, show a toast and close the
                // banner.
                PrefsManager.getInstance().putInt("prisario_load_image_mode", 2);
                updateImageMode(2);
                AppState.getInstance().applyImageModeChange();
                ToastUtil.showToast(activity, StringRes.imageModeChanged);
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                }
            }
        });
        secondaryView.findViewById(ViewIds.imageModeOptionOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance().putInt("prisario_load_image_mode", 1);
                updateImageMode(1);
                AppState.getInstance().applyImageModeChange();
                ToastUtil.showToast(activity, StringRes.imageModeChanged);
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                }
            }
        });
        secondaryView.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                }
            }
        });
        applyDialogStyle(bannerDialog.getWindow(), secondaryRoot);
        updateBannerLayout(activity.getResources().getConfiguration());
        // When this runs from onClick the menu has just been dismissed, which scheduled a tab-0
        // reset after 500 ms. Cancelling the same named task after 400 ms stops that reset before
        // it fires, and tab 8 is selected again while the banner is up.
        DelayedExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.cancel("ShowBannerParentLayout");
                activity.selectTab(8);
            }
        }, 400L);
    }

    private void refreshParent(View view) {
        activity.isSecretMode();
    }

    private void updateImageMode(int mode) {
        // Any nonzero mode counts as on, so modes 1 and 2 select the icon and label while 0 clears
        // them.
        imageModeIcon.setSelected(mode != 0);
        imageModeLabel.setSelected(mode != 0);
    }

    public void onConfigChanged(Configuration configuration) {
        // Re-applies the full-window layout and the orientation-dependent panel width to the menu,
        // then to the banner if one was ever shown.
        applyWindowLayout(configuration, window, dialogRoot);
        updateBannerLayout(configuration);
        if (floatingPanel != null) {
            floatingPanel.onConfigurationChanged(configuration);
        }
    }

    public void toggleMenu() {
        try {
            // While a secondary surface is showing, this call only closes it, the banner first and
            // otherwise the more panel. Exceptions from these checks are ignored and fall through
            // to restyling.
            if ((bannerDialog != null) && bannerDialog.isShowing()) {
                bannerDialog.dismiss();
                return;
            } else if ((floatingPanel != null) && floatingPanel.isShowing()) {
                floatingPanel.dismiss();
                return;
            }
        } catch (Exception e1) {
        }
        applyDialogStyle(window, dialogRoot);
        // State lists match in order, so selected comes first. Selected toggles use the accent
        // color, and unselected ones use the major text color for icons and the primary text color
        // for labels.
        ColorStateList colorStateList = new ColorStateList(new int[][]{ColorStateUtil.stateSelected, ColorStateUtil.stateNormal}, new int[]{ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().getMajorTextColor()});
        ImageViewCompat.setImageTintList(cookieIcon, colorStateList);
        ImageViewCompat.setImageTintList(imageModeIcon, colorStateList);
        ImageViewCompat.setImageTintList(nightIcon, colorStateList);
        // The fullscreen icon switches between on and off drawables by state instead of using a
        // tint list.
        fullscreenIcon.setImageDrawable(TintDrawables.createTintedStateDrawable(activity.getResources(), DrawableIds.fullscreenOnIcon, DrawableIds.fullscreenOffIcon, ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().getMajorTextColor()));
        ColorStateList colorStateList2 = new ColorStateList(new int[][]{ColorStateUtil.stateSelected, ColorStateUtil.stateNormal}, new int[]{ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().getTextColorPrimary()});
        cookieLabel.setTextColor(colorStateList2);
        imageModeLabel.setTextColor(colorStateList2);
        nightLabel.setTextColor(colorStateList2);
        fullscreenLabel.setTextColor(colorStateList2);
        // After the tints, the theme is applied to the whole view and every toggle is re-read from
        // its stored setting.
        ThemeManager.getInstance().applyTheme(contentView);
        updateCookieState();
        updateImageMode(PrefsManager.getInstance().getInt("prisario_load_image_mode", BrowserConfig.getInstance().getDefaults().defaultImageMode));
        updateNightState();
        updateFullscreenState();
    }

    @Override
    public void onClick(View view) {
        // The menu closes before any action, which also schedules its delayed tab reset.
        menuDialog.dismiss();
        int id = view.getId();
        if (id == ViewIds.bookmarkItem) {
            AppSettings.runGated(activity, true, this::openBookmarks);
        } else if (id == ViewIds.historyItem) {
            HistoryActivity.start(activity);
        } else if (id == ViewIds.downloadItem) {
            // The download item opens the stored default browser's activity when that is another
            // package, and otherwise the built-in download screen.
            String str = PrefsManager.getInstance().getDefaultBrowser();
            if (str.equals(activity.getPackageName())) {
                DownloadActivity.start(activity, null);
            } else {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed; that lands in the catch below, which resets the default to this
                    // app.
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(str, PackageManager.GET_ACTIVITIES);
                    if (packageInfo == null || !packageInfo.applicationInfo.enabled) {
                        PrefsManager.getInstance().setDefaultBrowser(activity.getPackageName());
                        DownloadActivity.start(activity, null);
                        return;
                    }
                    ResolvedApp componentInfo = AppResolver.find(str);
                    if (componentInfo != null) {
                        String[] activitys = componentInfo.getActivityNames();
                        // Each listed activity of the resolved app is tried in turn, and the first
                        // that starts ends the handler, while a failure is logged before the next
                        // is tried. If none starts, or no app entry is found, the built-in
                        // download screen opens.
                        if (activitys != null) {
                            Intent intent = new Intent();
                            for (String s : activitys) {
                                intent.setClassName(str, s);
                                try {
                                    activity.startActivity(intent);
                                    return;
                                } catch (Exception e) {
                                    AppConfig.logError("MainMenuDialog", e);
                                }
                            }
                        }
                    }
                    DownloadActivity.start(activity, null);
                } catch (Exception e2) {
                    PrefsManager.getInstance().setDefaultBrowser(activity.getPackageName());
                    DownloadActivity.start(activity, null);
                    e2.printStackTrace();
                    AppConfig.logError("MainMenuDialog", e2);
                }
            }
        } else if (id == ViewIds.offlineItem) {
            OfflineWebActivity.launch(activity);
        } else if (id == ViewIds.cookieItem) {
            // The flag is flipped first, and the UI reads the new value. CookieHelper gets true
            // only when the new flag is false and "prisario_cookies_enable" is true, which is its
            // default.
            boolean blocked = !TabIdProvider.getInstance().isCookieBlocked();
            TabIdProvider.getInstance().setCookieBlocked(blocked);
            updateCookieState();
            CookieHelper.setCookieEnabled(activity, !blocked && PrefsManager.getInstance().getBoolean("prisario_cookies_enable", true));
            AppState.getInstance().applyCookieChange();
            AppState.getInstance().reloadAllTabs();
        } else if (id == ViewIds.imageModeItem) {
            // Image mode 0 opens the chooser banner; any other mode, for example 2, is stored as 0
            // and the toggle is cleared directly.
            if (PrefsManager.getInstance().getInt("prisario_load_image_mode", BrowserConfig.getInstance().getDefaults().defaultImageMode) == 0) {
                showBanner();
            } else {
                PrefsManager.getInstance().putInt("prisario_load_image_mode", 0);
                updateImageMode(0);
                AppState.getInstance().applyImageModeChange();
                ToastUtil.showToast(activity, StringRes.imageModeDisabled);
            }
        } else if (id == ViewIds.nightItem) {
            // The new mode is the inverse of the current one. The wallpaper view is hidden and the
            // tip shows for 2000 ms with the new mode before the theme is switched.
            ThemeManager.getInstance().setAnimating(true);
            boolean mode = !ThemeManager.getInstance().isNightMode();
            activity.wallpaperView.setVisibility(View.INVISIBLE);
            TipHelper.showModeTip(activity, 2000L, mode);
            ThemeManager.getInstance().setNightMode(mode);
            updateNightState();
            ToastUtil.showToast(activity, mode ? StringRes.nightModeEnabled : StringRes.nightModeDisabled);
        } else if (id == ViewIds.fullscreenItem) {
            // The target is the inverse of the icon's selected state; updateFullscreenState then
            // re-reads the stored fullscreen preference.
            boolean full = !fullscreenIcon.isSelected();
            activity.setFullScreen(full);
            updateFullscreenState();
            ToastUtil.showToast(activity, full ? StringRes.fullscreenEnabled : StringRes.fullscreenDisabled);
        } else if (id == ViewIds.moreItem) {
            // A new panel is created on each tap, replacing the reference that toggleMenu and
            // onConfigChanged use.
            floatingPanel = new BrowserMenuDialog(activity);
        } else if (id == ViewIds.themeItem) {
            AppSettings.runGated(activity, false, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, ThemeActivity.class));
                    AppSettings.setAdShown(true);
                }
            });
        } else if (id == ViewIds.shareItem) {
            // In secret mode this item leaves secret mode instead of sharing; otherwise it offers
            // the current URL as plain text through a chooser.
            if (activity.isSecretMode()) {
                PackageUtils.exitSecretMode(activity);
            } else {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(StringRes.shareSubject));
                intent.putExtra("android.intent.extra.TEXT", AppState.getInstance().getCurrentUrl());
                Intent share = Intent.createChooser(intent, activity.getString(StringRes.shareChooserTitle));
                activity.startActivity(share);
            }
        } else if (id == ViewIds.settingItem) {
            Intent settings = new Intent(activity, SettingActivity.class);
            // Request code 200 is what the activity's result callback receives for this launch.
            activity.startActivityForResult(settings, 200);
            AppSettings.setAdShown(true);
        } else if (id == ViewIds.exitItem) {
            // Resetting the session, clearing data and restoring defaults happen only inside the
            // runnable passed to AppSettings.runAfterCheck.
            AppSettings.runAfterCheck(activity, new Runnable() {
                @Override
                public void run() {
                    AppState.getInstance().resetSession();
                    BrowserUtils2.clearDataOnExit(activity);
                    App.initDefaults();
                }
            });
        }
    }

    public void updateFullscreenState() {
        // The fullscreen state is read from stored preferences and defaults to off when never set.
        boolean isfull = AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false);
        fullscreenIcon.setSelected(isfull);
        fullscreenLabel.setSelected(isfull);
    }

    /**
     * The night toggle mirrors ThemeManager's current mode rather than a preference read here.
     */
    public void updateNightState() {
        nightIcon.setSelected(ThemeManager.getInstance().isNightMode());
        nightLabel.setSelected(ThemeManager.getInstance().isNightMode());
    }
    /**
     * Selected means cookies are blocked, the same flag that the cookie item flips in
     * TabIdProvider.
     */
    public void updateCookieState() {
        cookieIcon.setSelected(TabIdProvider.getInstance().isCookieBlocked());
        cookieLabel.setSelected(TabIdProvider.getInstance().isCookieBlocked());
    }
}
