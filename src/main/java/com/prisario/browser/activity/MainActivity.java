/*
 * Runs the browser's main screen. It builds the toolbars, scroll seek bar, wallpaper,
 * swipe-to-refresh and screenshot panel, then creates the WebTabManager and hands it, the tab view
 * and this activity to the AppState singleton, through which page actions here are run. Intents
 * from the launcher, widgets, notification buttons and shortcuts, activity results keyed by
 * request code, permission results and EventBus events are each routed to AppState, the home page
 * view or a local UI update. Theme, night schedule and bar colors are recomputed from ThemeManager
 * and preferences as pages, tabs and settings change. MainHandler carries the delayed UI steps,
 * and the EventBus registration made in interceptCreate is paired with the unregister in
 * onDestroy.
 */
package com.prisario.browser.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.webviewlib.BridgeFullLayout;
import com.android.webviewlib.CustomViewHandler;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.WebTabManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.view.VerticalSeekBar;

import org.greenrobot.eventbus.Subscribe;

import appwall.AppWallManager;

import org.greenrobot.eventbus.EventBus;

import app.brightness.BrightnessUtils;
import app.text.ClipboardHelper;
import common.ForegroundObserver;
import common.LockScreenHelper;
import app.utils.StatusBarTinter;
import task.TaskRunner;

import config.BrowserConfig;

import controls.PageFlipController;
import app.tabmode.TabIdProvider;

import app.data.BrowserDatabase;

import app.dialog2.BrightnessDialog;
import app.dialog2.DownloadFinishWindow;
import app.dialog2.DownloadSelectDialog;
import app.dialog2.ImagePickerDialog;

import download.DownloadCallback;
import app.download.DownloadManager2;

import app.event.BatchCopyEvent;
import app.event.BatchShareEvent;
import events.DownloadFinishEvent;
import app.event.FileOpenRequest;
import app.event.ItemDetailEvent;
import app.event.OpenItemEvent;
import app.event.OpenLinkEvent;
import events.ScreenshotSavedEvent;
import events.ScrollBarModeEvent;
import events.ThemeChangedEvent;
import events.ToastEvent;
import events.WallpaperEvent;

import filter.GiftFilter;

import app.browser.AppPreferences;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils;
import app.browser.BrowserUtils2;
import app.browser.DownloadPendingIntents;
import app.browser.HomeIconHelper;
import helper.PermissionHelper;
import app.browser.SideSlipGestureListener;

import app.home.HomePageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modules.ModuleLoader;

import dialog.DialogHelper;

import app.store.PrefsManager;

import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;

import common.AppSettings;

import app.settings.ThemeManager;

import executor.BackgroundExecutor;
import app.task.TaskScheduler;

import app.tip.TipHelper;

import util.AppContextHolder;
import app.util.DelayedExecutor;
import app.util.DensityUtils;
import app.util.DisplayUtils;
import app.util.StatusBarUtils;
import util.StorageUtils;
import app.util.ToastUtil;

import app.browser.ui.AppState;
import app.browser.ui.BrowserWebClient;
import app.browser.ui.FindInPageController;
import app.browser.ui.NotificationHelper;
import app.browser.ui.TabInfo;
import app.browser.ui.ToolbarController;
import app.browser.ui.ToolbarTinter;

import app.wall.GiftDataSource;

import web.WebViewListener;

public class MainActivity extends WebBaseActivity implements View.OnClickListener, WebTabManager.TabListener,
        PageFlipController.Listener, CustomWebView.OnScrollChangedListener, VerticalSeekBar.OnSeekBarChangeExtraListener,
        ForegroundObserver.Listener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * True between onResume and onPause. It starts true, so events that arrive before the first
     * onResume are treated as if the screen were showing. The first-night brightness prompt is
     * sent only while this is true, and a toolbar-color refresh is deferred until resume while it
     * is false.
     */
    private boolean resumed = true;
    /**
     * Delayed UI steps are posted here by message code and handled by MainHandler; message 5 is
     * removed and re-posted on every scroll, so only the last one fires.
     */
    public final Handler handler = new MainHandler(this);
    private View headerBackground;
    private View toolbarBackground;
    public AppBarLayout appBarLayout;
    public View bottomToolbar;
    public AppCompatImageView refreshButton;
    public AppCompatImageView stopLoadingButton;
    public ProgressBar progressBar;
    public AppCompatImageView menuButton;
    private TabInfo tabController;
    public TextView tabCountText;
    private VerticalSeekBar scrollSeekBar;
    private AppCompatImageView flipButton;
    private AppCompatImageView fullScreenExitButton;
    private BrowserWebClient webViewHelper;
    private ToolbarController toolbarController;
    public ToolbarTinter statusBarController;
    private View navBarBackground;
    public AppCompatImageView wallpaperView;
    private FindInPageController overlayController;
    private GestureDetector gestureDetector;
    /**
     * Night-window bounds in minutes since midnight, read from AppPreferences in initView and
     * again when settings code 108 arrives; updateNightMode compares the current minute against
     * them.
     */
    private long nightEndMinute;
    private long nightStartMinute;
    /**
     * Whether the automatic night schedule is switched on; when false, updateNightMode leaves the
     * mode as it is.
     */
    private boolean nightModeScheduled;
    private boolean gestureEnabled = true;
    public FrameLayout scrollBarContainer;
    public View bottomContainer;
    public int toolbarHeight;
    /**
     * Weight of the header color over the top bar, from 0 to 1. It is set to one minus the alpha
     * passed to setTopBarOffset, and refreshTheme reuses it so a theme change keeps the current
     * fade.
     */
    private float toolbarAlpha = 0.0F;
    public List weatherGifts;
    private GiftDataSource.DataChangeListener giftListener;
    private PageFlipController adBannerController;
    public View screenshotPanel;
    public AppCompatImageView shareButton;
    public Bitmap screenshotBitmap;
    private WebViewListener webViewListener;
    private View topBar;
    /**
     * Output file of the skin crop started by cropImage or by result 206. Result 207 reads it
     * back, so nothing may change it between starting the crop and receiving that result.
     */
    private String pendingImagePath;
    private NotificationHelper notificationController;
    /**
     * Cleared once the user picks a picture in the startup dialog, so that dialog's dismiss
     * callback skips the welcome page; the image flow shows the welcome page itself after result
     * 206 or 207.
     */
    private boolean startupGuideEnabled = true;
    /**
     * Pending WebView file-chooser callbacks. Each one is given exactly one value when result 201
     * arrives and is then cleared, so a later chooser can register a fresh one.
     */
    private ValueCallback filePathCallback;
    private ValueCallback legacyFileCallback;
    private boolean fullScreen = false;
    /**
     * Last color applied by applyStatusBarColor; a repeated equal color is ignored there.
     * applyTheme resets it to 0 so the next non-zero page color is applied again.
     */
    private int statusBarColor;
    private int toolbarColor;
    /**
     * Height of the collapsed bar (bottom_bar_height). It is the base of the seek bar's top
     * margin, the swipe-refresh spinner offset and the bottom container height in the toolbar hide
     * modes.
     */
    private int collapsedHeight;
    private ImagePickerDialog startupDialog;
    private DownloadSelectDialog linkListDialog;
    private BroadcastReceiver downloadReceiver;
    /**
     * Set only when both the app's target SDK and the device are at API 33 or above; when null,
     * launchImagePicker returns false and callers fall back to a permission check and request 206.
     */
    private ActivityResultLauncher cropImageLauncher;
    private ActivityResultLauncher homeIconLauncher;
    /**
     * Set when a toolbar-color refresh event arrives while the screen is paused; onResume then
     * runs scheduleRefresh once and clears it.
     */
    private boolean pendingToolbarRefresh = false;
    private BrightnessDialog menuPopup;
    private SwipeRefreshLayout swipeRefreshLayout;

    private void showStartupPage() {
        AppSettings.showWelcome(this);
    }

    /**
     * On first launch the image-picker dialog is shown and the welcome page waits for its
     * dismissal, unless the user picked an image. The firstLaunch flag is cleared right away, so
     * this happens once; later launches go straight to the welcome page.
     */
    private void checkStartupDialog(Context context) {
        if (ThemeManager.getInstance().firstLaunch) {
            showStartupDialog(context, new ImagePickerDialog.OnDismissCallback() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (startupGuideEnabled) {
                        showStartupPage();
                    }
                }
            });
            ThemeManager.getInstance().firstLaunch = false;
        } else {
            showStartupPage();
        }
    }

    // The scheduled night window is given in minutes of the day and may wrap past midnight.
    private void updateNightMode() {
        if (ThemeManager.getInstance().isFollowingSystem()) {
            return;
        }
        // Example: start 1320 (22:00) and end 420 (07:00) give start > end, a window that wraps
        // midnight. At 23:30 the minute is 1410, which is at least 1320, so night turns on; at
        // 12:00 the minute is 720, which fails both tests and falls through to night off.
        // Calendar.get(11) and get(12) are HOUR_OF_DAY and MINUTE.
        if (nightModeScheduled) {
            Calendar instance = Calendar.getInstance();
            long timeInMillis = instance.get(11) * 60L + instance.get(12);
            long start = this.nightStartMinute;
            long end = this.nightEndMinute;
            if (start > end) {
                if (timeInMillis < end || timeInMillis >= start) {
                    setNightMode(true);
                    return;
                }
            } else {
                // The wrapping case was handled above, so here start equals end: the window is
                // empty and the current mode is left unchanged rather than forced off.
                if (start >= end) {
                    return;
                }
                // Non-wrapping window, start inclusive and end exclusive: with 480 to 1080, minute
                // 1080 already counts as day.
                if (timeInMillis >= start && timeInMillis < end) {
                    setNightMode(true);
                    return;
                }
            }
            setNightMode(false);
        }
    }

    @Override
    public void applyTheme() {
        BrowserUtils2.updateStatusBar(this);
        this.statusBarColor = 0;
        this.appBarLayout.setBackgroundColor(0);
        int color = ThemeManager.getInstance().isNight() ? -11775396 : -11776948;
        this.statusBarController.reset();
        this.bottomContainer.setBackgroundColor(0);
        this.toolbarController.setIconColor(color);
        int barColor = ThemeManager.getInstance().getStatusBarColor();
        StatusBarUtils.setNavigationBar(this, barColor, BrowserUtils2.isLightTheme(this));
        StatusBarTinter.applyColor(rootView, barColor);
    }

    /**
     * Called with the image chosen through homeIconLauncher. The cropped icon goes to a
     * timestamped png under HomeIcon/ in app storage, whose path is kept in the static
     * HomeIconHelper.iconPath so it is still known when the crop result returns. If the folder
     * can't be created, the crop is not started and a failure toast is shown.
     */
    private void cropHomeIcon(Uri uri) {
        if (uri != null) {
            Bundle bundle = new Bundle();
            HomeIconHelper.iconPath = StorageUtils.getRootPath() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File file = new File(StorageUtils.getRootPath() + "HomeIcon/");
            if (!file.exists() && !file.mkdirs()) {
                ToastUtil.show(this, StringRes.screenshot_save_failed);
                return;
            }
            bundle.putParcelable("output", Uri.fromFile(new File(HomeIconHelper.iconPath)));
            Intent intent = new Intent(this, HomeIconCropActivity.class);
            intent.putExtras(bundle);
            intent.setData(uri);
            startActivityForResult(intent, 198);
        }
    }

    /**
     * Dispatches an incoming intent, both at creation and from onNewIntent. Download notification
     * intents are handled first; otherwise the action string picks a screen or tab operation, then
     * extras are checked, and finally the data string or the query extra is opened in the current
     * tab.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The first intent in a process initializes and preloads AppSettings. The flag lives
            // on the shared holder, so later intents and activity instances skip this step.
            if (!AppContextHolder.getInstance().isInitialized()) {
                AppContextHolder.getInstance().setInitialized(true);
                AppSettings.initialize(getApplicationContext());
                AppSettings.preload(getApplicationContext());
            }
            if (!DownloadPendingIntents.handleDownloadIntent(this, intent)) {
                String action = intent.getAction();
                if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
                    SearchActivity.start(this);
                } else if ("com.prisario.music.ACTION_BOOKMARK".equals(action) || "com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY".equals(action)) {
                    BookmarkActivity.launch(this);
                } else if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
                    // The incognito flag is set before newTab, which decides whether the new tab
                    // is normal or secret.
                    TabIdProvider.getInstance().setIncognito(false);
                    AppState.getInstance().newTab(false);
                } else if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action) || "com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH".equals(action)) {
                    TabIdProvider.getInstance().setIncognito(true);
                    AppState.getInstance().newTab(false);
                } else if ("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY".equals(action)) {
                    HistoryActivity.start(this);
                } else if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH".equals(action)) {
                    // A new tab is opened only when the current tab shows a real page; a blank
                    // current tab is reused for the search.
                    if (!(AppState.getInstance().getCurrentWebView() == null || AppState.getInstance().getCurrentWebView().isBlankPage())) {
                        TabIdProvider.getInstance().setIncognito(false);
                        AppState.getInstance().newTab(false);
                    }
                    SearchActivity.start(this);
                } else if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH".equals(action)) {
                    if (!(AppState.getInstance().getCurrentWebView() == null || AppState.getInstance().getCurrentWebView().isBlankPage())) {
                        TabIdProvider.getInstance().setIncognito(false);
                        AppState.getInstance().newTab(false);
                    }
                    SearchActivity.startWithVoiceRecognition(this, true);
                } else {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // Intent from another app's browser call: the query extra wins over the
                        // data string, new_search chooses a new tab, and the method returns
                        // without reaching the fallback below.
                        if (extras.get("com.android.browser.application_id") != null) {
                            String string = extras.getString("query");
                            if (TextUtils.isEmpty(string)) {
                                string = intent.getDataString();
                            }
                            AppState.getInstance().openUrl(string, extras.getBoolean("new_search"));
                            return;
                        } else if (extras.containsKey("key_search_type")) {
                            // The notification bar's buttons (NotificationHelper) name what they open.
                            switch (extras.getString("key_search_type")) {
                                case "text_type":
                                    SearchActivity.start(this);
                                    break;
                                case "voice_type":
                                    SearchActivity.startWithVoiceRecognition(this, true);
                                    break;
                                case "weather_type":
                                    startActivity(new Intent(this, WeatherActivity.class));
                                    break;
                                case "hotspot":
                                    AppState.getInstance().openUrl("https://news.google.com/", false);
                                    break;
                                case "setting":
                                    startActivity(new Intent(this, NotificationActivity.class));
                                    break;
                            }
                            return;
                        } else if (extras.containsKey("web_browser_shortcut") || extras.containsKey("web_browser_from_widget_bookmark")) {
                            // The widget bookmark extra is used only when the shortcut extra is
                            // missing or empty.
                            String str = (String) extras.get("web_browser_shortcut");
                            if (TextUtils.isEmpty(str)) {
                                str = (String) extras.get("web_browser_from_widget_bookmark");
                            }
                            if (str != null) {
                                CustomWebView currentView = AppState.getInstance().getCurrentWebView();
                                // If the current tab already shows this URL, nothing happens.
                                // Otherwise the URL opens in a new tab and control still continues
                                // to the data-string check below.
                                if (currentView == null || !str.equals(currentView.getUrl())) {
                                    AppState.getInstance().openUrl(str, true);
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                    // Fallback for plain VIEW-style intents: a non-empty data string, or else the
                    // query extra, loads in the current tab; an intent with neither does nothing.
                    String dataString = intent.getDataString();
                    if (TextUtils.isEmpty(dataString)) {
                        dataString = intent.getStringExtra("query");
                    }
                    if (!TextUtils.isEmpty(dataString)) {
                        AppState.getInstance().openUrl(dataString, false);
                    }
                }
            }
        }
    }

    /**
     * Called with the image chosen through cropImageLauncher. The crop output path is stored in
     * pendingImagePath under the skin directory, and CropImageActivity returns as request 207,
     * where that path becomes the custom skin. This matches the legacy path in result 206.
     */
    private void cropImage(Uri uri) {
        if (uri != null) {
            Bundle bundle = new Bundle();
            this.pendingImagePath = ThemeActivity.skinDir + System.currentTimeMillis();
            File file = new File(ThemeActivity.skinDir);
            if (!file.exists() && !file.mkdirs()) {
                ToastUtil.show(this, StringRes.screenshot_save_failed);
                return;
            }
            bundle.putParcelable("output", Uri.fromFile(new File(this.pendingImagePath)));
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtras(bundle);
            intent.setData(uri);
            startActivityForResult(intent, 207);
        }
    }

    private void loadWeatherGifts() {
        // Keeps only app-wall gifts that are not installed and whose package name contains
        // "weather"; a null package name is skipped. The list is rebuilt whenever the app wall
        // reports new data.
        this.weatherGifts = (List) AppWallManager.getInstance().getGiftLoader().queryGifts(new GiftFilter() {
            @Override
            public List filter(List list) {
                ArrayList<GiftEntity> arrayList = new ArrayList<GiftEntity>();
                for (GiftEntity giftEntity : (List<GiftEntity>) list) {
                    if (!giftEntity.isInstalled() && giftEntity.getPackageName() != null && giftEntity.getPackageName().contains("weather")) {
                        arrayList.add(giftEntity);
                    }
                }
                return arrayList;
            }
        });
    }

    /**
     * Returns whether the API 33+ content picker was launched. A false result tells the caller to
     * use the older permission-gated picker with request 206.
     */
    private boolean launchImagePicker() {
        ActivityResultLauncher launcher = this.cropImageLauncher;
        if (launcher == null) {
            return false;
        }
        launcher.launch("image/*");
        return true;
    }

    /**
     * Re-styles the bars for the current tab; it runs after every navigation state change. In
     * secret mode the bottom toolbar, refresh, stop and progress views and the seek bar are
     * hidden, and the status bar is forced to color 0. With automatic coloring off, the status bar
     * tinting is reset instead.
     */
    private void applyToolbarStyle() {
        boolean autoColor = PrefsManager.getInstance().getBoolean("key_auto_adjust_toolbars_color", BrowserConfig.getInstance().getDefaults().autoAdjustToolbarsColor);
        BrowserUtils2.updateStatusBarIf(this, autoColor);
        this.bottomToolbar.setVisibility(isSecretMode() ? View.GONE : View.VISIBLE);
        updateToolbarColor();
        if (isSecretMode()) {
            this.navBarBackground.setBackgroundColor(0);
            this.refreshButton.setVisibility(View.GONE);
            this.stopLoadingButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            // Hide mode 1 collapses the bottom container to collapsedHeight; the app bar offset
            // listener in initView then keeps it in step with scrolling.
            if (AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) == 1) {
                setToolbarHeight(this.collapsedHeight);
            }
            this.scrollSeekBar.setVisibility(View.GONE);
            applyStatusBarColor(true, 0);
        } else if (!autoColor) {
            this.statusBarController.reset();
        }
        // Pull-to-refresh stays off after each navigation until onScrollChanged sees a user scroll
        // of at least 40 px, so a fresh page can't be refreshed by an accidental pull.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setEnabled(false);
            this.swipeRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        }
        updateAdBanner();
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] uriArr = null;
        // Handles only request 201 with a modern callback pending. On a result other than
        // RESULT_OK (-1), or with no data, the callback receives null, which the WebView takes as
        // a cancelled choice.
        if (requestCode == 201 && this.filePathCallback != null) {
            if (resultCode == -1 && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results arrive as clip data, one Uri per item.
                if (clipData != null) {
                    uriArr = new Uri[clipData.getItemCount()];
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        uriArr[index] = clipData.getItemAt(index).getUri();
                    }
                }
                // A data string, if present, replaces the clip-data array, so a result carrying
                // both yields a single Uri.
                if (dataString != null) {
                    uriArr = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.filePathCallback.onReceiveValue(uriArr);
            // The callback is cleared after its one delivery; handing a value to it twice is not
            // possible through this path.
            this.filePathCallback = null;
        }
    }

    /**
     * Recolors the toolbar from the current page one second after the request, when its colors can
     * be sampled. It reads AppState at run time, so a tab switch in between recolors the new tab.
     */
    private void scheduleRefresh() {
        DelayedExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webViewHelper != null) {
                    webViewHelper.updateToolbarColor(AppState.getInstance().getCurrentWebView(), true);
                }
            }
        }, 1000L);
    }

    /**
     * No-op when the requested mode is already active, so repeated schedule ticks don't toast
     * again. On a change, the wallpaper is hidden until the following WallpaperEvent shows it, a
     * two-second transition runs, and night_on or night_off is toasted.
     */
    private void setNightMode(boolean enable) {
        int messageId = StringRes.night_off;
        if (enable) {
            if (!ThemeManager.getInstance().isNight()) {
                this.wallpaperView.setVisibility(View.INVISIBLE);
                TipHelper.showTransition(this, 2000L, true);
                ThemeManager.getInstance().setNight(true);
                messageId = StringRes.night_on;
            } else {
                return;
            }
        } else if (ThemeManager.getInstance().isNight()) {
            this.wallpaperView.setVisibility(View.INVISIBLE);
            TipHelper.showTransition(this, 2000L, false);
            ThemeManager.getInstance().setNight(false);
        } else {
            return;
        }
        ToastUtil.show(this, messageId);
    }

    /**
     * Shows or cancels the persistent notification according to the saved switch; it runs five
     * seconds after the content is created and whenever notification settings change (code 109).
     */
    private void updateNotification() {
        if (AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false)) {
            this.notificationController.showNotification();
        } else {
            this.notificationController.cancelNotification();
        }
    }

    /**
     * The page-flip controller is shown only outside secret mode. This is re-applied after
     * settings results, on code 105 and with each toolbar restyle.
     */
    private void updateAdBanner() {
        if (isSecretMode()) {
            this.adBannerController.hide();
        } else {
            this.adBannerController.show();
        }
    }

    /** The more panel hides the page buttons while it is open and shows them again after. */
    public void setBannerLayoutVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            updateAdBanner();
        } else {
            this.adBannerController.hide();
        }
    }

    /**
     * Loads the saved background with Glide, sized to the screen width by the top bar height and
     * center-cropped. The current drawable serves as placeholder, so the old wallpaper stays
     * during the load; a load failure shows the default background.
     */
    private void loadBackground() {
        String backgroundPath = ThemeManager.getInstance().getBackgroundPath();
        int width = DisplayUtils.getScreenWidth(this);
        int height = getResources().getDimensionPixelSize(DimenIds.top_bar_height);
        Drawable drawable = this.wallpaperView.getDrawable();
        // A drawable whose bitmap is gone can't be shown while the new image loads
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // A recycled bitmap would fail when drawn as the placeholder, so such a drawable is
            // dropped and the load starts without one.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                drawable = null;
            }
        }
        // Glide refuses to start a load for a destroyed activity, so the request is skipped once
        // the screen is gone.
        if (!isDestroyed()) {
            RequestBuilder request = (RequestBuilder) Glide.with(this).load(backgroundPath).override(width, height);
            if (drawable != null) {
                request = (RequestBuilder) request.placeholder(drawable);
            }
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.error(DrawableIds.background_default))
                    .priority(Priority.HIGH)).centerCrop()).dontAnimate()).into(this.wallpaperView);
        }
    }

    /**
     * Picks one of four fixed bottom-pane background colors from the pair night on/off and secret
     * mode on/off.
     */
    private void updateToolbarColor() {
        int color;
        boolean night = ThemeManager.getInstance().isNight();
        if (night) {
            if (isSecretMode()) {
                color = -2145969375;
            } else {
                color = -15262943;
            }
        } else if (isSecretMode()) {
            color = 0;
        } else {
            color = -1;
        }
        this.toolbarBackground.setBackgroundColor(color);
    }

    /**
     * Places the scroll seek bar from the key_scroll_bar_mode preference: mode 0 uses Gravity.END
     * (8388613) and shows it, mode 1 uses Gravity.START (8388611) and shows it, and mode 2 hides
     * it. Other values keep the current gravity and visibility, though the layout params are still
     * re-applied.
     */
    private void updateScrollBar() {
        if (this.scrollBarContainer != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.scrollBarContainer.getLayoutParams();
            int mode = PrefsManager.getInstance().getInt("key_scroll_bar_mode", 0);
            if (mode != 0) {
                if (mode != 1) {
                    if (mode == 2) {
                        this.scrollBarContainer.setVisibility(View.GONE);
                    }
                } else {
                    layoutParams.gravity = 8388611;
                    this.scrollBarContainer.setVisibility(View.VISIBLE);
                }
            } else {
                layoutParams.gravity = 8388613;
                this.scrollBarContainer.setVisibility(View.VISIBLE);
            }
            this.scrollBarContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The brightness dialog is created on first use and reused, so its state survives between
     * shows.
     */
    private void showMenuPopup() {
        if (this.menuPopup == null) {
            this.menuPopup = new BrightnessDialog(this);
        }
        this.menuPopup.show();
    }

    /**
     * The dialog and its select listener are created only once. A null dismiss callback leaves any
     * earlier callback in place, so reopening it by long-press on the top bar keeps the
     * first-launch behaviour. Picking an image first tries the API 33+ picker, then the legacy
     * picker if the image permission is held, otherwise requests permission 1.
     */
    public void showStartupDialog(Context context, ImagePickerDialog.OnDismissCallback onDismissCallback) {
        if (this.startupDialog == null) {
            this.startupDialog = new ImagePickerDialog(context);
            this.startupDialog.setSelectListener(new ImagePickerDialog.OnSelectListener() {
                @Override
                public void onSelect() {
                    startupGuideEnabled = false;
                    if (!launchImagePicker()) {
                        if (PermissionHelper.hasPermission(MainActivity.this, "image")) {
                            BrowserUtils.openImagePicker(MainActivity.this, 206);
                        } else {
                            PermissionHelper.requestPermission(MainActivity.this, 1);
                        }
                    }
                }
            });
        }
        if (onDismissCallback != null) {
            this.startupDialog.setDismissCallback(onDismissCallback);
        }
        this.startupDialog.show();
    }

    /**
     * Lists the downloadable files the current page's client has collected. After the dialog
     * opens, the client is told to stop allowing downloads; with no files, a centered toast is
     * shown instead. Nothing happens when there is no current tab.
     */
    public void showLinkList() {
        if (AppState.getInstance().getCurrentWebView() != null) {
            CustomWebViewClient customWebViewClient = AppState.getInstance().getCurrentWebView().getCustomWebViewClient();
            List list = customWebViewClient.getDownloadFiles();
            if (list != null && list.size() > 0) {
                this.linkListDialog = new DownloadSelectDialog(this, list);
                this.linkListDialog.show();
                customWebViewClient.setAllowDownload(false);
            } else {
                ToastUtil.showCenter(this, StringRes.no_download_files);
            }
        }
    }

    /**
     * The cleanup runs only if the user confirms in the exit dialog: the active flag is cleared,
     * tab state is saved, exit-time data is cleared and the app defaults are reset.
     */
    public void confirmExit() {
        AppSettings.showExitDialog(this, new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().setActive(false);
                AppState.getInstance().saveState();
                BrowserUtils2.clearDataOnExit(MainActivity.this);
                App.initDefaults();
            }
        });
    }

    public void hideOverlay() {
        if (this.overlayController != null) {
            this.overlayController.hideSearch();
        }
    }

    public void showOverlay() {
        if (this.overlayController != null) {
            this.overlayController.showSearch();
        }
    }

    public TabInfo getTabManagerView() {
        return this.tabController;
    }

    /**
     * Home-icon variant of the picker: the API 33+ launcher when present, otherwise
     * HomeIconHelper's own picker.
     */
    public void openImagePicker() {
        ActivityResultLauncher launcher = this.homeIconLauncher;
        if (launcher != null) {
            launcher.launch("image/*");
        } else {
            HomeIconHelper.pickIcon(this);
        }
    }

    public List getTabList() {
        return this.tabController.getHomePageView().getItems();
    }

    public TabInfo getTabManager() {
        return tabController;
    }

    /**
     * Offset 0 and alpha 1 restore the full toolbar height and set the header blend weight to 0.
     */
    public void resetTopBar() {
        setTopBarOffset(0, 1.0F);
    }

    public boolean hasSecretTabs() {
        return AppState.getInstance().hasSecretTabs();
    }

    public boolean isSecretMode() {
        return AppState.getInstance().isSecretMode();
    }

    @Override
    public void onTabCountChanged(int tabCount) {
        TaskScheduler.post("SetTabCountText", new Runnable() {
            @Override
            public void run() {
                int count = AppState.getInstance().getTabCount(TabIdProvider.getInstance().isIncognito());
                if (MainActivity.this.tabCountText != null) {
                    MainActivity.this.tabCountText.setText(count + "");
                }
                MainActivity.this.getTabManagerView().getHomePageView().setTabCount(count);
            }
        }, 100L);
    }

    public void clearTabs() {
        this.tabController.getHomePageView().loadItemsAsync();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        int type;
        switch (requestCode) {
            case 3002:
                type = 1;
                break;
            case 3006:
                type = 3;
                break;
            case 3008:
                type = 4;
                break;
            case 3050:
                this.tabController.getHomePageView().refreshWeather();
                startActivity(new Intent(this, AddCityActivity.class));
                return;
            default:
                return;
        }
        DialogHelper.showSettingsDialog(this, PermissionHelper.getDeniedMessage(this, type));
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress) {
        CustomWebView view = AppState.getInstance().getCurrentWebView();
        if (view == null) {
            return;
        }
        view.scrollTo(0, (int) (view.getContentHeight() * view.getScale() * progress / verticalSeekBar.getMax()));
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessageDelayed(5, 1000L);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityMain;
    }

    @Override
    public void onPageStateChanged() {
        // Cached toolbar colors belong to the previous page state, so they are dropped and
        // recomputed for the new one.
        super.onPageStateChanged();
        if (this.webViewHelper != null) {
            this.webViewHelper.clearColorCache();
        }
    }

    public void openUrl(String str) {
        openUrlInTab(str, false);
    }

    public void openUrlInTab(String str, boolean newTab) {
        AppState.getInstance().openUrl(str, newTab);
    }

    @Override
    public void onPageDown() {
        AppState.getInstance().pageDown();
    }

    public void loadUrl(String str, boolean newTab) {
        AppState.getInstance().loadUrl(str, newTab);
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();
        onTabCountChanged(AppState.getInstance().getTabCount());
        onNavigationStateChanged(AppState.getInstance().canGoBack(), AppState.getInstance().canGoForward());
        this.overlayController.updateBackground();
        setScrollEnabled(false);
        refreshSystemUi();
        refreshTheme();
        setFlipVisibility(8);
        updateNightMode();
        BrowserUtils.applyUiMode(this, getResources().getConfiguration().uiMode & 48, false);
        BrowserDialogs.promptSetDefaultBrowser(this);
        this.handler.sendEmptyMessageDelayed(4, 5000L);
    }

    public void refreshPage() {
        AppState.getInstance().reload();
    }

    @Override
    protected void initView(Bundle bundle) {
        loadWeatherGifts();
        this.toolbarHeight = getResources().getDimensionPixelSize(DimenIds.top_bar_height);
        this.collapsedHeight = getResources().getDimensionPixelSize(DimenIds.bottom_bar_height);
        // The night schedule is read once here; later edits arrive through settings code 108.
        this.nightModeScheduled = AppPreferences.getInstance().isAutoNightOn();
        this.nightStartMinute = AppPreferences.getInstance().getNightOnTime();
        this.nightEndMinute = AppPreferences.getInstance().getDayOnTime();
        this.topBar = findViewById(ViewIds.top_bar);
        // A long press on the top bar reopens the picker dialog without a dismiss callback;
        // returning false lets the view's normal long-click handling run as well.
        this.topBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showStartupDialog(MainActivity.this, null);
                return false;
            }
        });
        this.wallpaperView = (AppCompatImageView) findViewById(ViewIds.background);
        this.headerBackground = findViewById(ViewIds.top_background);
        this.toolbarBackground = findViewById(ViewIds.bottom_pane_background);
        this.navBarBackground = findViewById(ViewIds.nav_bar_background);
        this.appBarLayout = (AppBarLayout) findViewById(ViewIds.appbar);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int hideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (hideMode != 2) {
                    // The seek bar margin follows the app bar collapse. With collapsedHeight 56
                    // and offset -20 the margin is 36. Hide mode 2 skips this entirely. The app
                    // bar reports its offset on every layout, so the margin is set only when it
                    // changes; setting it anyway would ask for a new layout every frame.
                    int topMargin = MainActivity.this.collapsedHeight - Math.abs(verticalOffset);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) MainActivity.this.scrollSeekBar.getLayoutParams();
                    if (layoutParams.topMargin != topMargin) {
                        layoutParams.topMargin = topMargin;
                        MainActivity.this.scrollSeekBar.setLayoutParams(layoutParams);
                    }
                    if (hideMode == 1 && MainActivity.this.bottomContainer.getLayoutParams().height != topMargin) {
                        MainActivity.this.setToolbarHeight(topMargin);
                    }
                }
            }
        });
        // The GetContent launchers are registered only when both the target SDK and the device are
        // at 33 or above; below that both fields stay null and the legacy pickers are used.
        if (AppContextHolder.getInstance().getAppContext().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            this.cropImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> cropImage((Uri) uri));
            this.homeIconLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> cropHomeIcon((Uri) uri));
        }
        this.bottomToolbar = findViewById(ViewIds.toolbar);
        this.fullScreenExitButton = (AppCompatImageView) findViewById(ViewIds.tab_follow);
        this.fullScreenExitButton.setOnClickListener(this);
        this.scrollBarContainer = (FrameLayout) findViewById(ViewIds.fab2);
        this.scrollSeekBar = (VerticalSeekBar) findViewById(ViewIds.scroll_seek_bar);
        this.scrollSeekBar.setOnSeekBarChangeExtraListener(this);
        updateScrollBar();
        this.flipButton = (AppCompatImageView) findViewById(ViewIds.top_list_flip);
        this.flipButton.setOnClickListener(this);
        this.refreshButton = (AppCompatImageView) findViewById(ViewIds.toolbar_action_refresh);
        this.refreshButton.setOnClickListener(this);
        this.stopLoadingButton = (AppCompatImageView) findViewById(ViewIds.toolbar_action_stop);
        this.stopLoadingButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(ViewIds.progress_view);
        this.bottomContainer = findViewById(ViewIds.bottom_pane_container);
        findViewById(ViewIds.toolbar_action_new).setOnClickListener(this);
        this.menuButton = (AppCompatImageView) findViewById(ViewIds.home);
        this.tabCountText = (TextView) findViewById(ViewIds.tab_count);
        this.tabController = new TabInfo(this, (ViewGroup) findViewById(ViewIds.tab_container_out));
        this.statusBarController = new ToolbarTinter(this);
        ViewGroup webViewContainer = (ViewGroup) findViewById(ViewIds.main_content);
        this.webViewHelper = new BrowserWebClient(this);
        // The same BrowserWebClient serves as both client callbacks. The saved bundle is passed
        // along so the tab manager can restore tabs, and AppState receives the manager, tab view,
        // activity and web view listener before anything reads them.
        WebTabManager mainTab = new WebTabManager(this, webViewContainer, this.webViewHelper, this.webViewHelper, this.tabController, this, bundle);
        mainTab.setTabListener(this);
        AppState.getInstance().setTabManager(mainTab);
        AppState.getInstance().setTabView(this.tabController);
        AppState.getInstance().setActivity(this);
        this.webViewListener = new WebViewListener(this);
        AppState.getInstance().setWebViewListener(this.webViewListener);
        this.adBannerController = new PageFlipController((ViewGroup) findViewById(ViewIds.coordiinateLayout));
        this.adBannerController.setListener(this);
        findViewById(ViewIds.screenshotBg).setOnClickListener(this);
        TextView shareText = (TextView) findViewById(ViewIds.screenshotShare);
        shareText.setOnClickListener(this);
        TextView saveText = (TextView) findViewById(ViewIds.screenshotSave);
        saveText.setOnClickListener(this);
        // Outlines the share and save buttons in the accent color, 1 dp wide. If a background is
        // not a GradientDrawable, the cast throws and the default outline stays.
        try {
            int strokeWidth = DensityUtils.dp2px(this, 1.0F);
            ((GradientDrawable) shareText.getBackground()).setStroke(strokeWidth, ThemeManager.getInstance().getAccentColor());
            ((GradientDrawable) saveText.getBackground()).setStroke(strokeWidth, ThemeManager.getInstance().getAccentColor());
        } catch (Exception e) {
        }
        this.screenshotPanel = findViewById(ViewIds.screenshotPanel);
        this.shareButton = (AppCompatImageView) findViewById(ViewIds.screenshot_shareButton);
        this.toolbarController = new ToolbarController(this);
        this.overlayController = new FindInPageController(this);
        this.notificationController = new NotificationHelper(this);
        this.gestureDetector = new GestureDetector(this, new SideSlipGestureListener(this));
        handleIntent(getIntent());
        checkStartupDialog(this);
        // The listener is kept in a field so onDestroy can remove the same instance. New app-wall
        // data rebuilds the weather gift list and reloads the home page items.
        AppWallManager.getInstance().addListener(giftListener = new GiftDataSource.DataChangeListener() {
            @Override
            public void onDataChanged() {
                MainActivity.this.loadWeatherGifts();
                MainActivity.this.tabController.getHomePageView().updateGiftVisibility();
                MainActivity.this.tabController.getHomePageView().loadItemsAsync();
            }
        });
        // When a download needs storage access, the download manager asks this screen to request
        // permission 3.
        DownloadManager2.getInstance().setPermissionCallback(new DownloadCallback() {
            @Override
            public void onPermissionRequired() {
                PermissionHelper.requestPermission(MainActivity.this, 3);
            }
        });
        ForegroundObserver.getInstance().addListener(this);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        // The spinner appears below the collapsed bar, from collapsedHeight down to 50 px further.
        this.swipeRefreshLayout.setProgressViewOffset(false, this.collapsedHeight, this.collapsedHeight + 50);
        this.swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                // Any non-zero page scroll offset counts as scrollable, so a pull refreshes only
                // at the very top of the page.
                return AppState.getInstance().getScrollOffset() != 0;
            }
        });
        ((BridgeFullLayout) findViewById(ViewIds.main_container)).setOnBrightnessCallback(new BridgeFullLayout.OnBrightnessCallback() {
            @Override
            public float getBrightness() {
                // -1 means follow the system. Otherwise the stored 0–255 level, defaulting to the
                // system level, becomes a percentage: 128 gives 128 / 255 × 100 ≈ 50.2.
                if (AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true)) {
                    return -1.0F;
                }
                int systemBrightness = BrightnessUtils.getBrightness(MainActivity.this);
                return AppPreferences.getInstance().getInt("prisario_brightness", systemBrightness) / 255.0F * 100.0F;
            }
        });
        ModuleLoader.getInstance().onCreate(this, bundle);
        StatusBarUtils.init(this);
        // Any earlier receiver is unregistered first, so one activity never holds two
        // registrations.
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadPendingIntents.handleDownloadIntent(MainActivity.this, intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prisario.browser.download.pause");
        intentFilter.addAction("com.prisario.browser.download.restore");
        // On API 33 and above the flagged overload is used with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from within the app reach this pause/restore receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.downloadReceiver, intentFilter);
        }
    }

    @Override
    public void onTimeChanged() {
        updateNightMode();
    }

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    public void updateTopBarScroll() {
        // The app bar may scroll away only outside secret mode, with no secret tabs open, and
        // while find-in-page is not active.
        setScrollEnabled(this.overlayController != null
                ? !isSecretMode() && !hasSecretTabs() && !this.overlayController.isSearching()
                : !isSecretMode() && !hasSecretTabs());
    }

    @Override
    public void onPageUp() {
        AppState.getInstance().pageUp();
    }

    /**
     * Search engine 8 always pins the app bar, and so does a false argument. When scrolling is
     * allowed, hide modes above 1 still pin it; otherwise flags 5 (SCROLL | ENTER_ALWAYS) let it
     * scroll off and come back on any upward scroll.
     */
    public void setScrollEnabled(boolean enabled) {
        boolean scrollable = true;
        if (PrefsManager.getInstance().getInt("prisario_search_engine", BrowserConfig.getInstance().getDefaults().defaultSearchEngine) == 8) {
            scrollable = false;
        }
        if (!scrollable || !enabled) {
            scrollable = false;
        }
        View childAt = this.appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
        int hideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
        if (!scrollable) {
            layoutParams.setScrollFlags(0);
        } else if (hideMode > 1) {
            layoutParams.setScrollFlags(0);
        } else {
            layoutParams.setScrollFlags(5);
        }
        childAt.setLayoutParams(layoutParams);
    }

    @Override
    public void onNavigationStateChanged(boolean canGoBack, boolean canGoForward) {
        if (this.toolbarController != null) {
            this.toolbarController.updateNavigation(canGoBack, canGoForward);
        }
        applyToolbarStyle();
        updateTopBarScroll();
        setFlipVisibility(-1);
        refreshFullScreen();
    }

    @Override
    public boolean interceptCreate() {
        // Registered here and unregistered in onDestroy. Every @Subscribe method depends on
        // this.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // A launch intent that carries this exact data string together with a non-empty extra
        // keyed by the package name closes the activity at once, and true is reported so creation
        // stops there.
        if (intent != null && "http://www.vendor.example".equals(intent.getDataString()) && !TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
            finish();
            return true;
        }
        AppSettings.handleIntent(getIntent());
        return super.interceptCreate();
    }

    /**
     * Hands the position to the home page view's footer.
     */
    public void selectTab(int position) {
        getTabManagerView().getHomePageView().setFooterVisibility(position);
    }

    /**
     * Sets the bottom container height in pixels; hide mode 1 drives it from the app bar offset.
     */
    public void setToolbarHeight(int height) {
        ViewGroup.LayoutParams layoutParams = this.bottomContainer.getLayoutParams();
        layoutParams.height = height;
        this.bottomContainer.setLayoutParams(layoutParams);
    }

    /**
     * Stores the WebView's file-chooser callback until result 201 arrives; a new chooser replaces
     * one still pending.
     */
    public void setFileCallback(ValueCallback callback) {
        this.filePathCallback = callback;
    }

    @Subscribe
    public void onEvent(WallpaperEvent event) {
        this.wallpaperView.setVisibility(View.VISIBLE);
        if (this.resumed && ThemeManager.getInstance().isNight() && AppPreferences.getInstance().isFirstShowNightMode()) {
            Message obtain = this.handler.obtainMessage();
            obtain.what = 0;
            this.handler.sendMessage(obtain);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        switch (requestCode) {
            case 3002:
                if (!launchImagePicker()) {
                    BrowserUtils.openImagePicker(this, 206);
                    return;
                }
                return;
            case 3008:
                BrowserUtils2.openDownloadFolder(this);
                return;
            case 3050:
                this.tabController.getHomePageView().refreshWeather();
                return;
            default:
                return;
        }
    }

    /**
     * An explicit visibility applies to the flip button and to the current page's own flip-top
     * control. The value -1 only re-checks secret mode: there the button is hidden if it isn't
     * already gone, and outside secret mode it is left as it is.
     */
    public void setFlipVisibility(int visibility) {
        if (this.flipButton != null) {
            if (visibility != -1) {
                this.flipButton.setVisibility(visibility);
                if (AppState.getInstance().getCurrentWebView() != null) {
                    AppState.getInstance().getCurrentWebView().setFlipTopVisibility(visibility);
                    return;
                }
                return;
            }
            if (!isSecretMode() || this.flipButton.getVisibility() != 8) {
                if (isSecretMode()) {
                    this.flipButton.setVisibility(View.GONE);
                    if (AppState.getInstance().getCurrentWebView() != null) {
                        AppState.getInstance().getCurrentWebView().setFlipTopVisibility(8);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        AppState.getInstance().reload();
        TaskScheduler.post("CancelRefreshing", new Runnable() {
            @Override
            public void run() {
                MainActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000L);
    }

    /**
     * Re-applies the stored full-screen flag after changes that may have reset system UI.
     */
    public void refreshFullScreen() {
        setFullScreen(this.fullScreen);
    }

    @Override
    public void setFullScreen(boolean enable) {
        super.setFullScreen(enable);
        this.fullScreen = enable;
        AppPreferences.getInstance().putBoolean2("prisario_is_full_sceen", this.fullScreen);
        refreshSystemUi();
        this.fullScreenExitButton.setVisibility((!this.fullScreen || isSecretMode()) ? View.GONE : View.VISIBLE);
        this.bottomContainer.setVisibility((!this.fullScreen || isSecretMode()) ? View.VISIBLE : View.GONE);
        getTabManager().getHomePageView().applyFeedHeight();
    }

    @Override
    public void onScrollChanged(WebView webView, int left, int top, int oldLeft, int oldTop, boolean byUser) {
        // Only user scrolls move the bar. A jump of at least 40 px shows it and enables
        // pull-to-refresh. Progress is scrollY over the scaled content height: scrollY 1000,
        // content 2000 and scale 2 give 0.25, which is 25 on a max of 100.
        if (byUser) {
            if (Math.abs(top - oldTop) >= 40) {
                this.scrollSeekBar.setVisibility(View.VISIBLE);
                this.swipeRefreshLayout.setEnabled(true);
            }
            float ratio = webView.getScrollY() / (webView.getContentHeight() * webView.getScale());
            this.scrollSeekBar.setProgress((int) (ratio * this.scrollSeekBar.getMax()));
            // While the bar is visible, each scroll restarts the one-second timer that hides it
            // again.
            if (this.scrollSeekBar.getVisibility() == 0) {
                this.handler.removeMessages(5);
                this.handler.sendEmptyMessageDelayed(5, 1000L);
            }
        }
    }

    @Override
    public void refreshTheme() {
        ThemeManager.getInstance().applyTo(this.rootView);
        applyTheme();
        this.toolbarColor = ThemeManager.getInstance().getHeaderColor();
        this.headerBackground.setBackgroundColor(ClipboardHelper.blendColor(0, this.toolbarColor, this.toolbarAlpha));
        loadBackground();
        updateToolbarColor();
        this.fullScreenExitButton.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getAccentColor(), 1));
        this.fullScreenExitButton.setAlpha(0.72F);
        this.flipButton.setBackgroundResource(ThemeManager.getInstance().isNight() ? DrawableIds.page_count_background_night : DrawableIds.page_count_background);
        AppState.getInstance().onThemeChanged();
        this.overlayController.updateBackground();
        this.tabController.applyTheme();
        this.scrollSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), ThemeManager.getInstance().isNight() ? DrawableIds.vertical_scroll_bar_thumb_h_night : DrawableIds.vertical_scroll_bar_thumb_h, getTheme()));
    }

    /**
     * An unchanged color does nothing. With force set, a new color runs applyTheme, which resets
     * the cache to 0, instead of tinting. Otherwise the color tints status bar, app bar, bottom
     * container, navigation bar and root view. Icons get one fixed color in night mode; by day
     * they use a second fixed color on light backgrounds and white on dark ones.
     */
    public void applyStatusBarColor(boolean force, int color) {
        boolean isLightColor = BrowserUtils2.isLightColor(color);
        if (force && color != this.statusBarColor) {
            applyTheme();
        } else if (color != this.statusBarColor) {
            this.statusBarColor = color;
            StatusBarUtils.setStatusBar(this, isLightColor, color);
            this.appBarLayout.setBackgroundColor(color);
            this.bottomContainer.setBackgroundColor(color);
            int iconColor = -11775396;
            boolean night = ThemeManager.getInstance().isNight();
            if (isLightColor) {
                if (!night) {
                    iconColor = -11776948;
                }
            } else if (!night) {
                iconColor = -1;
            }
            this.statusBarController.setLight(isLightColor);
            this.toolbarController.setIconColor(iconColor);
            StatusBarUtils.setNavigationBar(this, color, isLightColor);
            StatusBarTinter.applyColors(this.rootView, color, color, this.navBarBackground);
        }
    }

    /**
     * The top bar grows by offsetY over its base height: base 56 with offset -20 gives 36. The
     * header color is blended by one minus alpha, so alpha 1 leaves the header at blend weight 0.
     */
    public void setTopBarOffset(int offsetY, float alpha) {
        this.toolbarAlpha = 1.0F - alpha;
        if (this.topBar != null) {
            ViewGroup.LayoutParams lp = this.topBar.getLayoutParams();
            lp.height = this.toolbarHeight + offsetY;
            this.topBar.setLayoutParams(lp);
            this.headerBackground.setBackgroundColor(ClipboardHelper.blendColor(0, this.toolbarColor, this.toolbarAlpha));
        }
    }

    @Subscribe
    public void onEvent(DownloadFinishEvent downloadFinishEvent) {
        DownloadFinishWindow.createWithTask(this, downloadFinishEvent.task, ThemeManager.getInstance().isNight()).show();
    }

    @Subscribe
    public void onEvent(ToastEvent toastEvent) {
        ToastUtil.show(this, StringRes.download_cancel);
    }

    @Subscribe
    public void onEvent(FileOpenRequest fileOpenRequest) {
        switch (fileOpenRequest.getCode()) {
            case 100:
                AppState.getInstance().goHome();
                return;
            case 101:
                AppState.getInstance().openUrl((String) fileOpenRequest.getData(), false);
                return;
            case 105:
                updateAdBanner();
                return;
            case 106:
                // Hide-mode change: every mode except 1 restores the full bottom height. Mode 2
                // pins the app bar, and the other modes re-evaluate whether it may scroll.
                int hideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (hideMode != 1) {
                    setToolbarHeight(this.collapsedHeight);
                }
                if (hideMode == 2) {
                    setScrollEnabled(false);
                } else {
                    updateTopBarScroll();
                }
                return;
            case 108:
                // The night schedule was edited, so its values are reloaded and checked at once.
                this.nightModeScheduled = AppPreferences.getInstance().isAutoNightOn();
                this.nightStartMinute = AppPreferences.getInstance().getNightOnTime();
                this.nightEndMinute = AppPreferences.getInstance().getDayOnTime();
                updateNightMode();
                return;
            case 109:
                updateNotification();
                return;
            case 110:
                AppState.getInstance().refreshTabs();
                return;
            case 111:
                this.tabController.getHomePageView().refreshWeather();
                return;
            case 113:
                // Toolbar coloring changed. Off re-applies theme colors, and a failure there is
                // ignored. On re-samples the page after one second if resumed, or else on the next
                // onResume.
                if (!PrefsManager.getInstance().getBoolean("key_auto_adjust_toolbars_color", BrowserConfig.getInstance().getDefaults().autoAdjustToolbarsColor)) {
                    try {
                        applyTheme();
                    } catch (Exception e) {
                    }
                } else if (resumed) {
                    scheduleRefresh();
                } else {
                    this.pendingToolbarRefresh = true;
                }
                return;
            case 300:
                this.tabController.getHomePageView().notifyDataChanged();
                return;
            case 1200:
                AppState.getInstance().goBack();
                return;
            case 1201:
                AppState.getInstance().openUrl((String) fileOpenRequest.getData(), true);
                return;
            case 1202:
                setFlipVisibility((Integer) fileOpenRequest.getData());
                return;
            default:
                return;
        }
    }

    @Subscribe
    public void onEvent(ScreenshotSavedEvent screenshotSavedEvent) {
        // Offers the saved screenshot; a tap opens the file as a file Uri in the current tab.
        DownloadFinishWindow.create(this, screenshotSavedEvent.title, ThemeManager.getInstance().isNight()).setClickListener(new DownloadFinishWindow.OnWindowClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(Uri.fromFile(new File(screenshotSavedEvent.path)).toString());
            }
        }).show();
    }

    @Subscribe
    public void onEvent(ItemDetailEvent itemDetailEvent) {
        getTabManager().getHomePageView().loadPageInTab(false, itemDetailEvent.item);
    }

    @Subscribe
    public void onEvent(OpenLinkEvent openLinkEvent) {
        if (openLinkEvent.item != null) {
            this.tabController.getHomePageView().loadUrlDelayed(true, openLinkEvent.item);
        }
    }

    @Subscribe
    public void onEvent(BatchShareEvent batchShareEvent) {
        // Replaces the home page items with the event's list and saves them with the true flag;
        // the copy event below saves its items with false, without touching the list.
        getTabManagerView().getHomePageView().items.clear();
        getTabManagerView().getHomePageView().items.addAll(batchShareEvent.getItems());
        HomePageView homePageView = getTabManagerView().getHomePageView();
        homePageView.saveUrls(homePageView.items, true);
    }

    @Subscribe
    public void onEvent(OpenItemEvent openItemEvent) {
        this.tabController.getHomePageView().loadUrlDelayed(false, openItemEvent.item);
    }

    @Subscribe
    public void onEvent(BatchCopyEvent batchCopyEvent) {
        getTabManagerView().getHomePageView().saveUrls(batchCopyEvent.getItems(), false);
    }

    @Subscribe
    public void onEvent(ScrollBarModeEvent scrollBarModeEvent) {
        updateScrollBar();
    }

    @Subscribe
    public void onEvent(ThemeChangedEvent themeChangedEvent) {
        reloadTheme();
        if (isSecretMode()) {
            this.statusBarController.reset();
        } else {
            this.statusBarController.setLight(BrowserUtils2.isLightColor(this.statusBarColor));
        }
        getTabManagerView().getHomePageView().refreshTheme();
        this.tabController.getHomePageView().notifyDataChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the side-swipe detector first, but the result always comes
        // from the normal dispatch, so a detected gesture never blocks the page from seeing the
        // touch.
        if (this.gestureEnabled && this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> stringArrayListExtra;
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Home-icon crop results are offered to HomeIconHelper for every request code before
            // the switch. Any exception in this method is caught and discarded, so a failing step
            // ends result handling without a crash.
            HomeIconHelper.handleIconResult(this, requestCode, resultCode, data);
            switch (requestCode) {
                case 200:
                    // Returning from settings (200): the lock window style is re-applied, and only
                    // when RESULT_OK reports changed preferences are settings reloaded, text size
                    // refreshed and the flip controller re-checked.
                    LockScreenHelper.applyStyle(this, AppPreferences.getInstance().getInt("LockWindowStyle", 0));
                    if (resultCode == -1 && data != null && data.getBooleanExtra("PreferenceChanged", false)) {
                        AppState.getInstance().reloadSettings();
                        getTabManagerView().getHomePageView().refreshTextSize();
                        // The page-flip buttons follow a changed quick-flip setting.
                        updateAdBanner();
                        return;
                    }
                    return;
                case 201:
                    if (!(legacyFileCallback == null && filePathCallback == null)) {
                        // The legacy single-Uri callback gets null unless the result is RESULT_OK
                        // with data; the modern callback takes precedence when both are set.
                        Uri uri = (data == null || resultCode != -1) ? null : data.getData();
                        if (filePathCallback != null) {
                            handleFileChooserResult(requestCode, resultCode, data);
                            return;
                        }
                        if (legacyFileCallback != null) {
                            legacyFileCallback.onReceiveValue(uri);
                            legacyFileCallback = null;
                            return;
                        }
                        return;
                    }
                    return;
                case 203:
                    tabController.getHomePageView().notifyDataChanged();
                    return;
                case 204:
                    // Voice search (204): the first recognized phrase is opened. Outside incognito
                    // it is also stored as search history type 1, inserted on a background thread.
                    if (!(resultCode != -1 || data == null || (stringArrayListExtra = data.getStringArrayListExtra("android.speech.extra.RESULTS")) == null || stringArrayListExtra.size() <= 0)) {
                        String str = stringArrayListExtra.get(0);
                        openUrl(str);
                        if (!TabIdProvider.getInstance().isIncognito()) {
                            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                            searchHistoryItem.setTitle(str.trim());
                            searchHistoryItem.setTime(System.currentTimeMillis());
                            searchHistoryItem.setType(1);
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BrowserDatabase.getInstance().insertSearchHistory(searchHistoryItem);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                case 205:
                    if (resultCode == -1) {
                        tabController.getHomePageView().loadItemsAsync();
                        return;
                    }
                    return;
                case 206:
                    // Legacy image pick (206): a Uri that resolves to no file path shows a failure
                    // toast. A valid one is cropped to a timestamped file in the skin directory
                    // and returns as 207, and the next ad is skipped. Each failure path still
                    // shows the welcome page.
                    if (data != null) {
                        if (TextUtils.isEmpty(BrowserUtils.getPathFromUri(this, data.getData()))) {
                            ToastUtil.show(this, StringRes.screenshot_save_failed);
                            showStartupPage();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        pendingImagePath = ThemeActivity.skinDir + System.currentTimeMillis();
                        File file = new File(ThemeActivity.skinDir);
                        if (file.exists() || file.mkdirs()) {
                            bundle.putParcelable("output", Uri.fromFile(new File(pendingImagePath)));
                            Intent intent = new Intent(this, CropImageActivity.class);
                            intent.putExtras(bundle);
                            intent.setData(data.getData());
                            startActivityForResult(intent, 207);
                            AppSettings.setSkipNextAd(true);
                            return;
                        }
                        showStartupPage();
                        return;
                    }
                    showStartupPage();
                    return;
                case 207:
                    // A successful crop (207) registers the file as a custom skin and selects it
                    // with index 999; the welcome page follows either way.
                    if (resultCode == -1) {
                        BrowserDatabase.getInstance().insertCustomSkin(pendingImagePath);
                        ThemeManager.getInstance().setSkinPath(pendingImagePath);
                        ThemeManager.getInstance().setSkinIndex(999);
                    }
                    showStartupPage();
                    return;
                case 3003:
                    // Back from the permission settings screen (3003): the picker opens only if
                    // the image permission is now held.
                    if (!launchImagePicker() && PermissionHelper.hasPermission(this, "image")) {
                        BrowserUtils.openImagePicker(this, 206);
                        return;
                    }
                    return;
                case 3009:
                    BrowserUtils2.openDownloadFolder(this);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (screenshotPanel.getVisibility() == 0) {
            screenshotPanel.setVisibility(View.GONE);
            // Locked on the activity, like the background save and share tasks, so the bitmap is
            // not recycled while they write it.
            synchronized (this) {
                if (!(screenshotBitmap == null || screenshotBitmap.isRecycled())) {
                    screenshotBitmap.recycle();
                }
            }
        } else if (overlayController.isSearching()) {
            hideOverlay();
        } else if (!tabController.onBackPressed()) {
            CustomWebView currentView = AppState.getInstance().getCurrentWebView();
            if (currentView != null) {
                CustomViewHandler customViewHandler = currentView.getCustomChromeClient().getCustomViewHandler();
                if (customViewHandler != null && customViewHandler.isShowing()) {
                    customViewHandler.hide();
                    return;
                }
            }
            if (isSecretMode() || !AppState.getInstance().canGoBack()) {
                confirmExit();
            } else {
                AppState.getInstance().goBack();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.toolbar_action_new) {
            AppSettings.runWithInterstitial(this, true, new Runnable() {
                @Override
                public void run() {
                    TabManagerActivity.start(MainActivity.this);
                }
            });
        } else if (id == ViewIds.tab_follow) {
            setFullScreen(false);
            ToastUtil.show(this, StringRes.toast_press_back_to_exit_fullscreen);
        } else if (id == ViewIds.toolbar_action_refresh) {
            this.refreshButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.stopLoadingButton.setVisibility(View.VISIBLE);
            AppState.getInstance().stopLoading();
        } else if (id == ViewIds.toolbar_action_stop) {
            AppState.getInstance().reload();
        } else if (id == ViewIds.top_list_flip) {
            // Scrolls the page to the top and resets the seek bar to match.
            AppState.getInstance().pageUp();
            AppState.getInstance().getCurrentWebView().scrollTo(0, 0);
            this.scrollSeekBar.setProgress(0);
        } else if (id == ViewIds.screenshotBg) {
            this.screenshotPanel.setVisibility(View.GONE);
            synchronized (this) {
                if (!(this.screenshotBitmap == null || this.screenshotBitmap.isRecycled())) {
                    this.screenshotBitmap.recycle();
                }
            }
        } else if (id == ViewIds.screenshotShare) {
            // The bitmap is written on a background thread to a fixed temp file and shared; the
            // bitmap is kept, so the panel can still save or share it again.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainActivity.this) {
                        if (MainActivity.this.screenshotBitmap != null && !MainActivity.this.screenshotBitmap.isRecycled()) {
                            File saveScreenshot = BrowserUtils2.saveScreenshot(MainActivity.this.screenshotBitmap, "ScreenshotTemp.jpg", false);
                            if (saveScreenshot != null) {
                                BrowserUtils2.shareImage(MainActivity.this, saveScreenshot.getPath());
                            }
                        }
                    }
                }
            });
        } else if (id == ViewIds.screenshotSave) {
            // The panel closes at once. The bitmap is saved under a timestamped name and then
            // recycled; if back or the panel background recycled it first, nothing is saved.
            this.screenshotPanel.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainActivity.this) {
                        if (MainActivity.this.screenshotBitmap != null && !MainActivity.this.screenshotBitmap.isRecycled()) {
                            String str = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                            BrowserUtils2.saveScreenshot(MainActivity.this.screenshotBitmap, str, true);
                            MainActivity.this.screenshotBitmap.recycle();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.tabController.onConfigurationChanged();
        if (this.toolbarController != null) {
            this.toolbarController.onConfigurationChanged(configuration);
        }
        if (this.linkListDialog != null) {
            this.linkListDialog.onConfigurationChanged(configuration);
        }
        if (this.startupDialog != null) {
            this.startupDialog.adjustLayout(configuration);
        }
    }

    @Override
    protected void onDestroy() {
        AppState.getInstance().onDestroy();
        EventBus.getDefault().unregister(this);
        ForegroundObserver.getInstance().removeListener(this);
        AppWallManager.getInstance().removeListener(giftListener);
        if (this.overlayController != null) {
            this.overlayController.removeLayoutListener();
        }
        if (this.tabController != null) {
            this.tabController.onDestroy();
        }
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        super.onDestroy();
    }

    // Volume keys (24 up, 25 down) flip pages when quick page flip is enabled.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only with quick flip on and flip index 1. Volume up pages up unless a playing track was
        // stopped; volume down is consumed only when no music was stopped and pageDown succeeds.
        // Every other case falls to the default handling, which adjusts volume.
        if (PrefsManager.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserConfig.getInstance().getDefaults().quickPageFlipEnabled)
                && PrefsManager.getInstance().getInt("prisario_quick_page_flip_index", BrowserConfig.getInstance().getDefaults().quickPageFlipIndex) == 1) {
            if (keyCode != 24) {
                if (keyCode != 25 || BrowserUtils2.stopMusicIfPlaying(this)) {
                    return super.onKeyDown(keyCode, event);
                }
                return AppState.getInstance().pageDown() || super.onKeyDown(keyCode, event);
            }
            if (!BrowserUtils2.stopMusicIfPlaying(this) && AppState.getInstance().pageUp()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppState.getInstance().onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        AppState.getInstance().onPause();
        if (this.tabController != null) {
            this.tabController.getHomePageView().onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        AppState.getInstance().onResume();
        if (AppState.getInstance().getTabCount() == 0) {
            AppState.getInstance().newTab(false);
            onTabCountChanged(-1);
        }
        if (this.tabController != null) {
            this.tabController.getHomePageView().onResume();
        }
        if (this.pendingToolbarRefresh) {
            scheduleRefresh();
            this.pendingToolbarRefresh = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppState.getInstance().onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        if (!isFinishing()) {
            AppState.getInstance().saveState();
        }
        super.onStop();
    }

    // Messages: 0 shows the brightness dialog, 4 refreshes the notification, 5 hides the scroll bar.
    public static class MainHandler extends Handler {
        private final WeakReference activityRef;

        MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity) this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Exceptions from a step, such as views already torn down, are caught and ignored.
            try {
                switch (msg.what) {
                    case 0:
                        // The first-show flag is cleared after the dialog opens, so the automatic
                        // prompt appears only once.
                        activity.showMenuPopup();
                        AppPreferences.getInstance().setFirstShowNightMode(false);
                        return;
                    case 4:
                        activity.updateNotification();
                        return;
                    case 5:
                        // Scroll-idle timeout: hides the seek bar and the flip button until the
                        // next user scroll.
                        activity.scrollSeekBar.setVisibility(View.GONE);
                        activity.setFlipVisibility(8);
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
            }
        }
    }
}
