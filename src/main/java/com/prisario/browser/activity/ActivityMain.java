/*
 * The main browser screen: setupViews finds the layout's views and builds the home, menu, tab-bar
 * and notification controllers around a WebTabManager that owns the web tabs. Tab changes,
 * intents, activity results, EventBus messages and key presses all end up updating that shared
 * state and the toolbar, wallpaper and status bar. Theme changes pass from ThemeManager through
 * refreshTheme to each controller, and an optional night schedule stored in minutes since midnight
 * switches night mode. Delayed work is posted to a MainHandler under small message codes, and back
 * presses go through a fixed priority chain that ends in an exit dialog.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ijoysoftlib.ad.AdManager;
import com.android.ijoysoftlib.event.EventMessage;
import com.android.ijoysoftlib.util.ColorUtil;
import com.android.ijoysoftlib.util.ThreadUtil;
import com.android.ijoysoftlib.widget.SnackbarHelper;
import com.android.theme.ThemeManager;
import com.android.theme.WallpaperUtil;
import com.android.webviewlib.BackHandler;
import com.android.webviewlib.RestoreManager;
import com.android.webviewlib.TabListener;
import com.android.webviewlib.TabsChangeListener;
import com.android.webviewlib.WebScrollHelper;
import com.android.webviewlib.WebTabManager;
import com.android.webviewlib.preference.BrowserPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.controller.FragmentHelper;
import com.prisario.browser.activity.controller.HomeController;
import com.prisario.browser.activity.controller.MenuController;
import com.prisario.browser.activity.controller.NavigationHelper;
import com.prisario.browser.activity.controller.NotificationHelper;
import com.prisario.browser.activity.controller.TabBarController;
import com.prisario.browser.activity.controller.WebTabCallback;
import com.prisario.browser.activity.fragment.BookmarkFragment;
import com.prisario.browser.activity.fragment.DownloadFragment;
import com.prisario.browser.activity.fragment.HistoryFragment;
import com.prisario.browser.activity.fragment.OfflineWebFragment;
import com.prisario.browser.activity.fragment.SearchFragment;
import com.prisario.browser.activity.fragment.SettingFragment;
import com.prisario.browser.dialog.BrightnessDialog;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.BrowserUtil;
import com.prisario.browser.view.home.HomePage;
import com.prisario.event.model.EventAction;
import com.prisario.event.model.EventListener;
import com.prisario.privacy.PrivacyHelper;
import com.lb.library.ActivityStackManager;
import com.lb.library.DensityUtil;
import com.lb.library.SdkUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

import net.fast.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMain extends ActivityBase implements View.OnClickListener, TabsChangeListener, TabListener {

    /**
     * Package-private, so other classes in this package can read it directly. It is null until
     * setupViews creates it, and isHomePage treats that null as the home page.
     */
    WebTabManager tabManager;

    private HomeController homeController;
    private WebScrollHelper webScrollHelper;
    private MenuController menuController;
    private TabBarController tabBarController;
    /**
     * Pending file-chooser answer used on API 21 and above. The request-201 branch of
     * onActivityResult delivers one Uri or null to it, then clears it so it is answered only once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> legacyFilePathCallback;
    public NavigationHelper navigationHelper;
    /**
     * Base wallpaper height in pixels, read from a dimension resource. setWallpaperOffset adds its
     * offset to this value instead of to the current height.
     */
    public int wallpaperHeight;
    /**
     * Bottom bar height read once at setup and written back by setBottomBarHeight whenever the
     * hide-toolbar mode allows the bar to be restored.
     */
    int bottomBarHeight;
    private NotificationHelper notificationHelper;
    /**
     * Auto-night settings. The two times are minutes since midnight, with defaults 19*60 = 1140
     * and 7*60 = 420. setupViews loads them and event 108 reloads them.
     */
    private boolean autoNightEnabled;
    private long nightStartTime;
    private long dayStartTime;
    /**
     * Theme colour cached by refreshTheme so that setWallpaperOffset can blend it again on every
     * scroll step.
     */
    private int backgroundColor;
    /**
     * Created lazily by showBrightnessDialog and reused afterwards.
     */
    BrightnessDialog helper;
    /**
     * True between onResume and onPause, and true before the first resume. onThemeChanged only
     * queues the night-brightness message while it is true.
     */
    private boolean active = true;

    public final Handler handler = new MainHandler(this);

    /**
     * Uses the same switch as showNotification, default on, but passes no action or listener. Runs
     * when event 109 arrives.
     */
    final void refreshNotification() {
        if (BrowserSettings.getInstance().getBoolean("prisario_notification_on_off", true)) {
            notificationHelper.show(null, null);
        } else {
            notificationHelper.cancel();
        }
    }

    /**
     * Three routes: extras carrying the application-id key open a query, a key_search_type extra
     * runs a shortcut action, and any other intent opens its data string or its query extra in the
     * current tab.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle notificationExtras = intent.getExtras();
        if (notificationExtras != null) {
            // Search-style intent: the query extra is preferred, the data string is the fallback,
            // and new_search decides between a new tab and the current one.
            if (notificationExtras.get("com.android.browser.application_id") != null) {
                String url = notificationExtras.getString("query");
                if (TextUtils.isEmpty(url)) {
                    url = intent.getDataString();
                }
                boolean newTab = notificationExtras.getBoolean("new_search");
                tabManager.openUrl(url, newTab);
            } else {
                String searchType = notificationExtras.getString("key_search_type");
                if (searchType != null) {
                    switch (searchType) {
                        case "voice_type":
                            FragmentHelper.dismissSearch(this);
                            // Request code 204 sends the speech recogniser's result to
                            // onActivityResult, which loads the first match.
                            BrowserUtil.startActivityForResult(this, 204, null);
                            break;
                        case "weather_type":
                            homeController.getHomePage().showWeather();
                            break;
                        case "hotspot":
                            FragmentHelper.dismissSearch(this);
                            // Returns early when the current tab already shows the news URL, so
                            // the shortcut does not reload the same page.
                            String currentUrl = tabManager.getCurrentTab().getUrl();
                            if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("https://news.google.com/")) {
                                return;
                            }
                            loadUrl("https://news.google.com/");
                            break;
                        case "text_type":
                            // An existing search fragment is reused and focused instead of a
                            // second one being added.
                            SearchFragment searchFragment = FragmentHelper.findSearchFragment(this);
                            if (searchFragment == null) {
                                FragmentHelper.showSearchFragment(this, null);
                            } else {
                                searchFragment.requestInputFocus();
                            }
                            break;
                        case "setting":
                            startActivity(new Intent(this, NotificationActivity.class));
                            break;
                    }
                } else {
                    // Same fallback as for an intent without extras: the data string wins, and the
                    // query extra is used only when the data string is empty.
                    String data = intent.getDataString();
                    String url = TextUtils.isEmpty(data) ? intent.getStringExtra("query") : data;
                    tabManager.openUrl(url, false);
                }
            }
        } else {
            String data = intent.getDataString();
            String url = TextUtils.isEmpty(data) ? intent.getStringExtra("query") : data;
            tabManager.openUrl(url, false);
        }
    }

    /**
     * Static so callers such as the handler can reach it. The dialog is built once per activity
     * and shown again on later calls.
     */
    static void showBrightnessDialog(ActivityMain main) {
        if (main.helper == null) {
            main.helper = new BrightnessDialog(main);
        }
        main.helper.show();
    }

    final void checkNightSchedule() {
        if (autoNightEnabled) {
            Calendar calendar = Calendar.getInstance();
            // minutes since midnight
            long time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // Example with the defaults night=1140 and day=420: at 08:30 time=510 falls in
            // [420,1140), so day; at 23:00 time=1380, so night. In the other branch, with night=60
            // and day=360, 03:00 gives time=180, which is night. When the two times are equal
            // neither branch runs and the mode is left unchanged.
            if (nightStartTime > dayStartTime) {
                // night: after nightStartTime today; after 0 and before dayStartTime tomorrow
                if (time >= dayStartTime && time < nightStartTime) {
                    setNightMode(false);
                } else {
                    setNightMode(true);
                }
            } else if (nightStartTime < dayStartTime) {
                // night: after nightStartTime and before dayStartTime
                if (time >= nightStartTime && time < dayStartTime) {
                    setNightMode(true);
                } else {
                    setNightMode(false);
                }
            }
        }
    }

    /**
     * The flag guard lets onDestroy call this safely even when the receiver was never registered
     * or was already removed. Unregistering an unknown receiver makes the platform throw
     * IllegalArgumentException.
     */
    public final void unregisterNightReceiver() {
        if (receiverRegistered && nightReceiver != null) {
            unregisterReceiver(nightReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Set only through markReceiverRegistered and cleared only in unregisterNightReceiver.
     */
    boolean receiverRegistered = false;

    BroadcastReceiver nightReceiver = new NightReceiver(this);

    /**
     * Static setter used from outside the instance. It marks the receiver as registered and always
     * returns true.
     */
    static boolean markReceiverRegistered(ActivityMain main) {
        main.receiverRegistered = true;
        return true;
    }

    /**
     * Returns early when the theme is already in the requested mode. Because of this, repeated
     * schedule checks neither re-apply the theme nor show the toast again; the toast appears only
     * on a real switch.
     */
    private void setNightMode(boolean nightMode) {
        int messageId;
        if (nightMode) {
            if (ThemeManager.getInstance().isNightMode()) {
                return;
            }
            ThemeManager.getInstance().setNightMode(true);
            messageId = R.string.night_on;
        } else {
            if (!ThemeManager.getInstance().isNightMode()) {
                return;
            }
            ThemeManager.getInstance().setNightMode(false);
            messageId = R.string.night_off;
        }
        ToastUtil.show(this, messageId);
    }

    /**
     * The theme is refreshed first. Message 0 is queued only when the screen is active, night mode
     * is on and night brightness is enabled.
     */
    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        refreshTheme();
        if (active && ThemeManager.getInstance().isNightMode()) {
            if (BrowserSettings.getInstance().isNightBrightnessEnabled()) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Needs every view field and all three controllers from setupViews, which is why setupViews
     * calls this only after creating them. The blend uses the current overlayAlpha, so a scrolled
     * wallpaper keeps its overlay when the theme changes.
     */
    private void refreshTheme() {
        backgroundColor = ThemeManager.getInstance().getThemeColor();
        wallpaperForeground1.setBackgroundColor(ColorUtil.blend(backgroundColor, overlayAlpha));
        loadWallpaper();
        updateForegroundColor();
        recoverMenuView.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_recover_menu_night : R.drawable.ic_recover_menu);
        flipTopView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);
        tabManager.setNightMode(ThemeManager.getInstance().isNightMode());
        menuController.applyTheme();
        tabBarController.applyTheme();
        homeController.applyTheme();
    }

    /**
     * Builds an asset URL from the current wallpaper index and loads it at high priority into the
     * wallpaper view. onConfigurationChanged calls it again.
     */
    private void loadWallpaper() {
        String wallpaper = "file:///android_asset/wallpaper/" + WallpaperUtil.wallpapers[ThemeManager.getInstance().getWallpaperIndex()];
        Glide.with(this).load(wallpaper).a(R.drawable.prisario_wallpaper).b(R.drawable.prisario_wallpaper).priority(Priority.HIGH).g().k().into((AppCompatImageView) findViewById(R.id.wallpaper));
    }

    /**
     * Picks one of four fixed colours from two inputs, night mode and whether the home page is
     * showing. For that reason onTabChanged calls it again whenever the page switches between home
     * and web.
     */
    private void updateForegroundColor() {
        int color = ThemeManager.getInstance().isNightMode() ? (isHomePage() ? -2145969375 : -15262943) :
                (isHomePage() ? 0 : -1);
        wallpaperForeground2.setBackgroundColor(color);
    }

    /**
     * Stored as 1 minus the alpha given to setWallpaperOffset. It starts at 0, and
     * resetWallpaperOffset(0, 1) brings it back to 0.
     */
    private float overlayAlpha = 0;

    /**
     * Example: wallpaperHeight=600, offset=-100 and alpha=0.25 give a layout height of 500 and
     * overlayAlpha=0.75. overlayAlpha is updated even when the layout view is null, so a later
     * refreshTheme still uses it.
     */
    public final void setWallpaperOffset(int offset, float alpha) {
        this.overlayAlpha = 1 - alpha;
        if (wallpaperLayout != null) {
            ViewGroup.LayoutParams layoutParams = wallpaperLayout.getLayoutParams();
            layoutParams.height = wallpaperHeight + offset;
            wallpaperLayout.setLayoutParams(layoutParams);
            wallpaperForeground1.setBackgroundColor(ColorUtil.blend(backgroundColor, overlayAlpha));
        }
    }

    private View wallpaperLayout;
    private View wallpaperForeground1;
    private View wallpaperForeground2;
    private View titleView;
    public AppBarLayout appBar;
    public View cancelIcon;
    public View refreshIcon;
    public ProgressBar progressBar;
    public View bottomNavigation;
    TextView tabTextView;
    private AppCompatImageView recoverMenuView;
    private AppCompatImageView flipTopView;

    /**
     * Order matters here. The settings and views are read first, the controllers are created
     * before onTabChanged and refreshTheme use them, and the intent is handled only after the tab
     * manager exists.
     */
    @Override
    protected final void setupViews(Bundle savedInstanceState) {
        // Runs only on a fresh start, not when the activity is recreated from saved state. The
        // privacy prompt takes precedence over showing an ad.
        if (savedInstanceState == null) {
            if (PrivacyHelper.shouldShow(this)) {
                PrivacyHelper.show(this, new PrivacyCallback(this));
            } else {
                AdManager.showAd(this);
            }
        }
        wallpaperHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_height);
        bottomBarHeight =
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        // The schedule defaults are 1140 (19:00) for night and 420 (07:00) for day, in minutes
        // since midnight.
        autoNightEnabled = BrowserSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
        nightStartTime = BrowserSettings.getInstance().getLong("prisario_night_on_time", 19 * 60);
        dayStartTime = BrowserSettings.getInstance().getLong("prisario_day_on_time", 7 * 60);
        wallpaperLayout = findViewById(R.id.wallpaper_layout);
        wallpaperForeground1 = findViewById(R.id.wallpaper_foreground_1);
        wallpaperForeground2 = findViewById(R.id.wallpaper_foreground_2);
        appBar = (AppBarLayout) findViewById(R.id.main_app_bar);
        appBar.a(new AppBarListener(this));
        titleView = findViewById(R.id.main_title);
        recoverMenuView = (AppCompatImageView) findViewById(R.id.recover_menu);
        recoverMenuView.setOnClickListener(this);
        flipTopView = (AppCompatImageView) findViewById(R.id.flip_top);
        flipTopView.setOnClickListener(this);
        cancelIcon = findViewById(R.id.main_icon_cancel);
        cancelIcon.setOnClickListener(this);
        refreshIcon = findViewById(R.id.main_icon_refresh);
        refreshIcon.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        tabTextView = (TextView) findViewById(R.id.main_text_tab);

        ViewGroup homeParent = (ViewGroup) findViewById(R.id.main_home_parent);
        homeController = new HomeController(this, homeParent);
        navigationHelper = new NavigationHelper(this);

        ViewGroup webParent = (ViewGroup) findViewById(R.id.main_web_parent);
        WebTabCallback tabCallback = new WebTabCallback(this);
        // One WebTabCallback instance fills both callback parameters. savedInstanceState is passed
        // on so the tab manager can rebuild its tabs.
        tabManager = new WebTabManager(this, webParent, tabCallback, tabCallback, homeController, savedInstanceState);

        tabManager.setListener(this);


        webScrollHelper = new WebScrollHelper(webParent);
        webScrollHelper.setListener(this);
        menuController = new MenuController(this);
        tabBarController = new TabBarController(this);
        notificationHelper = new NotificationHelper(this);
        tabManager.getTabCount();
        delayRefreshTitle();
        // Runs the tab-change handling once at startup so the menu, status bar, title and toolbar
        // match the initial tab.
        onTabChanged(tabManager.canGoBack(), tabManager.canGoForward());
        tabBarController.setup();
        setScrollFlags(false);
        updateSystemUi();
        refreshTheme();
        updateFlipTopVisibility(View.GONE);
        checkNightSchedule();
        // Message 4 fires after 5 s unless showNotification removes it first.
        handler.sendEmptyMessageDelayed(4, 5000);
        handleIntent(getIntent());
        // The incognito-restore preference counts only while RestoreManager is in incognito.
        // Otherwise the normal restore preference is checked. Each one posts its own message after
        // 1 s.
        if (BrowserPreferences.getInstance().getBoolean("prisario_restore_no_trace_web", false) && RestoreManager.getInstance().isIncognito()) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else if (BrowserPreferences.getInstance().getBoolean("prisario_restore_trace_web", false)) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Takes a raw ValueCallback and stores it as the Uri[] callback. It is answered in
     * onActivityResult under request 201.
     */
    public final void setFilePathCallback(ValueCallback filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    /**
     * Removes the pending delayed message 4 so it does not show the notification a second time
     * after this explicit call.
     */
    public final void showNotification(EventAction action, EventListener listener) {
        handler.removeMessages(4);
        if (BrowserSettings.getInstance().getBoolean("prisario_notification_on_off", true)) {
            notificationHelper.show(action, listener);
        } else {
            notificationHelper.cancel();
        }
    }

    public final void setBottomBarHeight(int height) {
        ViewGroup.LayoutParams layoutParams = bottomNavigation.getLayoutParams();
        layoutParams.height = height;
        bottomNavigation.setLayoutParams(layoutParams);
    }

    /**
     * True while tabManager is still null, so code that runs before the tab manager exists treats
     * the screen as the home page.
     */
    public final boolean isHomePage() {
        return tabManager == null || tabManager.isHome();
    }

    /**
     * Shows nothing when the matching screen is already open, either as the top DownloadActivity
     * with the same fragment tag or as the matching fragment inside this activity. Any tag other
     * than "DownloadFragment" gets the web-page-saved text and a 220 dp offset.
     */
    public final void showSavedPageToast(String tag) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity instanceof DownloadActivity && tag.equals(((DownloadActivity) topActivity).getFragmentTag())) {
            return;
        }
        DownloadFragment downloadFragment = FragmentHelper.findDownloadFragment(this);
        OfflineWebFragment offlineWebFragment = FragmentHelper.findOfflineFragment(this);
        if (("DownloadFragment".equals(tag) && downloadFragment != null) || ("OfflineWebFragment".equals(tag) && offlineWebFragment != null)) {
            return;
        }
        String message = "DownloadFragment".equals(tag) ? getString(R.string.downloaded) : getString(R.string.web_page_saved);
        String browse = getString(R.string.click_to_view);
        SnackbarHelper.show(ActivityStackManager.getInstance().getTopActivity(), message, browse, new DownloadClickListener(this, tag)).setOffset(
                DensityUtil.dp2px(this, "DownloadFragment".equals(tag) ? 190.0f : 220.0f));
    }

    /**
     * In full screen the bottom navigation is hidden and the recover-menu button is shown, so that
     * button is the way back out.
     */
    public final void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        updateSystemUi();
        bottomNavigation.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        recoverMenuView.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onTabsChanged() {
        tabManager.pageDown();
    }

    @Override
    public final void onTabReload() {
        tabManager.pageUp();
    }

    /**
     * Example: with lockToolBar true, modes 0 and 1 let the toolbar scroll, while mode 2 or higher
     * pins it. With lockToolBar false it is always pinned.
     */
    public final void setScrollFlags(boolean lockToolBar) {
        View toolBarContainer = appBar.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams =
                (AppBarLayout.LayoutParams) toolBarContainer.getLayoutParams();
        int index = BrowserSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
        // 5 = scroll | enterAlways, 0 = no scrolling
        layoutParams.a(lockToolBar && index <= 1 ? 5 : 0);
        toolBarContainer.setLayoutParams(layoutParams);
    }

    public final WebTabManager getTabManager() {
        return tabManager;
    }

    public final HomeController getHomeController() {
        return homeController;
    }

    /**
     * In incognito only blank-state tabs are counted, otherwise only non-blank ones. Example: 3
     * tabs with 1 blank gives 2 outside incognito and 1 inside it.
     */
    public final int countOpenTabs() {
        int count;
        boolean isHistory = RestoreManager.getInstance().isIncognito();
        int emptyTabCount = 0;
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            if (tabManager.getTab(i).state.isBlank()) {
                emptyTabCount++;
            }
        }
        if (isHistory) {
            count = emptyTabCount;
        } else {
            count = tabManager.getTabCount() - emptyTabCount;
        }

        // no tab in the current mode: leave incognito or open a new tab, then count again
        if (count == 0) {
            // When the count is 0, normal mode adds a tab and incognito mode is switched off. The
            // recursive call then counts again, and it repeats until a tab of the current mode is
            // found.
            if (!RestoreManager.getInstance().isIncognito()) {
                tabManager.createTab();
            } else {
                RestoreManager.getInstance().setIncognito(false);
            }
            count = countOpenTabs();
        }
        return count;
    }

    /**
     * Posts DelayedTitleTask after 100 ms on the tab-count view. Before setupViews assigns that
     * view, the call does nothing.
     */
    @Override
    public final void delayRefreshTitle() {
        if (tabTextView != null) {
            tabTextView.postDelayed(new DelayedTitleTask(this), 100);
        }
    }

    /**
     * In night mode the flag passed to updateStatusBar stays true. In day mode: a locked fragment
     * gives false, a settings fragment on top gives true, the home page applies the wallpaper
     * status bar and gives true, and a web page gives false.
     */
    @Override
    protected final void resetUiVisibility() {
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        boolean lightStatusBar = true;
        if (!nightMode) {
            if (FragmentHelper.isLocked(this)) {
                updateStatusBar(false);
                return;
            }
            Fragment fragment = FragmentHelper.findTopFragment(this);
            if (fragment != null && fragment instanceof SettingFragment) {
                updateStatusBar(true);
                return;
            }
            if (isHomePage()) {
                WallpaperUtil.applyStatusBar();
            } else {
                lightStatusBar = false;
            }
        }
        updateStatusBar(lightStatusBar);
    }

    /**
     * When the intent's data string equals the fixed URL and an extra keyed by the package name is
     * non-empty, the activity finishes at once. In that case it skips both the EventBus step and
     * message 3.
     */
    @Override
    public final void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if (intent != null) {
            String dataString = intent.getDataString();
            if ("http://www.vendor.example".equals(dataString)) {
                String process = intent.getStringExtra(getPackageName());
                if (!TextUtils.isEmpty(process)) {
                    finish();
                    return;
                }
            }
        }

        // Passes this activity to the default EventBus so the @Subscribe onEvent receives
        // messages. onDestroy undoes this only after checking that it took place.
        EventBus.getDefault().a(this);
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_main;
    }

    // -1 hides the button on the home page only; any other value is applied as is
    private void updateFlipTopVisibility(int visibility) {
        if (flipTopView == null) {
            return;
        }
        // An explicit visibility is applied to the button and also to the current tab's toolbar.
        if (visibility != -1) {
            flipTopView.setVisibility(visibility);
            if (tabManager != null && tabManager.getCurrentTab() != null) {
                tabManager.getCurrentTab().setToolbarVisibility(visibility);
            }
        } else {
            // With -1 on a web page nothing changes. On the home page the button is hidden, and
            // the work is skipped when it is already gone.
            if (isHomePage() && flipTopView.getVisibility() == View.GONE) {
                return;
            }
            if (isHomePage()) {
                flipTopView.setVisibility(View.GONE);
                if (tabManager.getCurrentTab() != null) {
                    tabManager.getCurrentTab().setToolbarVisibility(View.GONE);
                }
            }
        }
    }

    public final void closeHomePage() {
        homeController.getHomePage().close();
    }

    /**
     * Scrolling is requested only on a web page, with an unlocked tab and the tab bar hidden.
     * setScrollFlags additionally requires hide-toolbar mode 0 or 1.
     */
    public final void updateToolBarScroll() {
        setScrollFlags(!isHomePage() && !(tabManager != null && tabManager.isLocked()) && !tabBarController.isShowing());
    }

    /**
     * Request codes: 201 file chooser, 204 speech search, 205 home-page voice, 203 home-page
     * result, 200 settings. Each branch catches its own exceptions, so a missing intent or bad
     * data does not escape.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 201:
                try {
                    if (resultCode == RESULT_OK) {
                        // API 21 and above answer the array callback, and older versions answer
                        // the single-Uri one. Each callback is cleared after its answer.
                        if (SdkUtil.isAtLeast(21)) {
                            if (filePathCallback == null) {
                                return;
                            }
                            Uri uri = (intent == null ? null : intent.getData());
                            if (uri != null) {
                                Uri uriArr[] = new Uri[1];
                                uriArr[0] = uri;
                                filePathCallback.onReceiveValue(uriArr);
                            } else {
                                filePathCallback.onReceiveValue(null);
                            }
                            filePathCallback = null;
                        } else {
                            if (legacyFilePathCallback == null) {
                                return;
                            }
                            Uri uri = (intent == null ? null : intent.getData());
                            if (uri != null) {
                                legacyFilePathCallback.onReceiveValue(uri);
                            } else {
                                legacyFilePathCallback.onReceiveValue(null);
                            }
                            legacyFilePathCallback = null;
                        }
                    } else {
                        // When the chooser is cancelled, both pending callbacks receive null, so
                        // the page's file input still gets an answer and can be used again.
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                        if (legacyFilePathCallback != null) {
                            legacyFilePathCallback.onReceiveValue(null);
                            legacyFilePathCallback = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 204:
                try {
                    if (resultCode == RESULT_OK) {
                        ArrayList<String> matches = intent
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first recognition match is used. Outside incognito it is also
                        // saved as a search-history item with trimmed text and the current time
                        // before SaveSearchTask is posted.
                        if (matches.size() > 0) {
                            String queryAction = matches.get(0);
                            loadUrl(queryAction);
                            if (!RestoreManager.getInstance().isIncognito()) {
                                SearchHistoryItem item = new SearchHistoryItem();
                                item.setQuery(queryAction.trim());
                                item.setTime(System.currentTimeMillis());
                                item.save();
                                ThreadUtil.post(new SaveSearchTask(this, item));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 205:
                if (resultCode == RESULT_OK) {
                    try {
                        homeController.getHomePage().onVoiceResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Runs whatever the result code is, unlike 205, which requires RESULT_OK.
            case 203:
                try {
                    homeController.getHomePage().onResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {
                    // Tab settings are reloaded only when the settings screen reports a change
                    // through the PreferenceChanged extra.
                    if (resultCode == RESULT_OK && intent != null && intent.getBooleanExtra("PreferenceChanged", false)) {
                        tabManager.reloadSettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Priority order: tab bar, home controller, resumed search fragment, then download, offline,
     * history, bookmark and settings fragments, then the tab's back stack, then the home page or
     * web history, and finally the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (tabBarController.isShowing()) {
            hideBottomBar();
            return;
        }
        if (homeController.handleBack()) {
            return;
        }
        boolean fragmentHandled = true;
        SearchFragment searchFragment = FragmentHelper.findSearchFragment(this);
        // A search fragment counts only while it is resumed; otherwise the lookup moves on to the
        // other fragments.
        if (searchFragment == null || !searchFragment.isResumed()) {
            DownloadFragment downloadFragment = FragmentHelper.findDownloadFragment(this);
            if (downloadFragment == null) {
                OfflineWebFragment offlineWebFragment = FragmentHelper.findOfflineFragment(this);
                if (offlineWebFragment == null) {
                    // The history and bookmark fragments are looked up by their tag strings. For
                    // each list fragment, a press while editing only ends editing and a second
                    // press hides it.
                    HistoryFragment historyFragment = (HistoryFragment) b().a("HistoryFragment");
                    if (historyFragment == null) {
                        BookmarkFragment bookmarkFragment = (BookmarkFragment) b().a("BookmarkFragment");
                        if (bookmarkFragment == null) {
                            SettingFragment settingFragment = FragmentHelper.findSettingFragment(this);
                            if (settingFragment != null) {
                                settingFragment.close(true);
                            } else {
                                fragmentHandled = false;
                            }
                        } else {
                            if (bookmarkFragment.isEditing()) {
                                bookmarkFragment.stopEditing();
                            } else {
                                FragmentHelper.hideFragment(this, bookmarkFragment, R.anim.right_in, R.anim.right_out);
                            }
                        }
                    } else {
                        if (historyFragment.isEditing()) {
                            historyFragment.stopEditing();
                        } else {
                            FragmentHelper.hideFragment(this, historyFragment, R.anim.right_in, R.anim.right_out);
                        }
                    }
                } else {
                    if (offlineWebFragment.isEditing()) {
                        offlineWebFragment.stopEditing();
                    } else {
                        FragmentHelper.hideFragment(this, offlineWebFragment, R.anim.right_in, R.anim.right_out);
                    }
                }
            } else {
                if (downloadFragment.isEditing()) {
                    downloadFragment.stopEditing();
                } else {
                    FragmentHelper.hideFragment(this, downloadFragment, R.anim.right_in, R.anim.right_out);
                }
            }
        } else {
            if (searchFragment.isPopupShowing()) {
                searchFragment.hidePopup();
            } else {
                FragmentHelper.hideFragment(this, searchFragment, android.R.animator.fade_in, android.R.animator.fade_out);
            }
        }

        // fragmentHandled is false only when none of the fragments above was found.
        if (fragmentHandled) {
            return;
        }

        // The most recent handler on the current tab's back stack gets the press before page
        // navigation does.
        BackHandler backHandler = tabManager.getCurrentTab().getBackStack().peek();
        if (backHandler != null && backHandler.canHandle()) {
            backHandler.handle();
            return;
        }

        // On the home page the press closes a visible home page. On a web page it goes back when
        // history allows. All other cases fall through to the exit dialog.
        if (isHomePage()) {
            HomePage page = homeController.getHomePage();
            if (page.isVisible()) {
                page.hide();
                return;
            }
        } else if (tabManager.canGoBack()) {
            tabManager.goBack();
            return;
        }

        AdManager.showExitDialog(this, new ExitCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_icon_cancel:
                tabManager.stop();
                break;
            case R.id.main_icon_refresh:
                tabManager.reload();
                break;
            // Turns full screen off both in the stored setting and on screen, then restores the
            // home page menu.
            case R.id.recover_menu:
                BrowserSettings.getInstance().setFullScreen(false);
                setFullScreen(false);
                ToastUtil.show(this, R.string.full_screen_off);
                homeController.getHomePage().restoreMenu();
                break;
            // Pages up and then scrolls the current tab to the very top.
            case R.id.flip_top:
                tabManager.pageUp();
                tabManager.getCurrentTab().scrollTo(0, 0);
                break;
        }
    }

    /**
     * The wallpaper is reloaded for the new configuration. menuController is null-checked here,
     * while homeController is used without a check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadWallpaper();
        homeController.onConfigurationChanged();
        if (menuController != null) {
            menuController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Every step checks its object for null, because onPrepare can finish the activity early. The
     * EventBus step runs only when registration took place.
     */
    @Override
    protected void onDestroy() {
        AdManager.destroy();
        if (tabManager != null) {
            tabManager.release();
            // Browsing data is cleared on exit only when the setting asks for it, and only after
            // the tabs are released.
            if (BrowserSettings.getInstance().shouldClearDataOnExit()) {
                tabManager.clearData();
            }
        }
        if (EventBus.getDefault().b(this)) {
            EventBus.getDefault().c(this);
        }
        if (tabBarController != null) {
            tabBarController.release();
        }
        unregisterNightReceiver();
        if (notificationHelper != null) {
            notificationHelper.cancel();
        }
        if (homeController != null) {
            homeController.release();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Codes 101 and 1201 open the URL in the event data in the
     * current tab or in a new tab, and 1202 expects an Integer visibility, where -1 is the
     * home-page rule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        switch (event.getType()) {
            case 100:
                tabManager.clearData();
                break;
            case 101:
                tabManager.openUrl((String) event.getData(), false);
                break;
            case 105:
                updateWebScroll();
                break;
            case 106:
                // Hide-toolbar mode 1 leaves the bottom bar height alone, mode 2 pins the toolbar,
                // and every other mode recomputes scrolling through updateToolBarScroll.
                int index = BrowserSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (index != 1) {
                    setBottomBarHeight(bottomBarHeight);
                }
                if (index == 2) {
                    setScrollFlags(false);
                } else {
                    updateToolBarScroll();
                }
                break;
            case 108:
                // Reloads the schedule exactly as setupViews does, then applies it at once.
                autoNightEnabled = BrowserSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
                nightStartTime = BrowserSettings.getInstance().getLong("prisario_night_on_time", 19 * 60);
                dayStartTime = BrowserSettings.getInstance().getLong("prisario_day_on_time", 7 * 60);
                checkNightSchedule();
                break;
            case 109:
                refreshNotification();
                break;
            case 1000:
                showSavedPageToast("DownloadFragment");
                break;
            case 1200:
                tabManager.goBack();
                break;
            case 1201:
                tabManager.openUrl((String) event.getData(), true);
                break;
            case 1202:
                updateFlipTopVisibility((Integer) event.getData());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // With quick page flip index 1, the volume keys page through the current tab. When
                // paging returns false the key falls back to normal volume handling, and the same
                // happens when BrowserUtil reports the keys blocked.
                if (BrowserPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0) == 1) {
                    if (BrowserUtil.isVolumeKeyBlocked(this)) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (tabManager.pageDown()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (BrowserPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0) == 1) {
                    if (BrowserUtil.isVolumeKeyBlocked(this)) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (tabManager.pageUp()) {
                        return true;
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        tabManager.trimMemory();
    }

    /**
     * A new intent sent to a running instance goes through the same routing as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing active stops onThemeChanged from queuing the brightness message while the
        // screen is in the background.
        active = false;
        tabManager.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 202:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    homeController.getHomePage().startVoice();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        tabManager.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        tabManager.saveState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Tabs are saved on every stop except when the activity is finishing, where onDestroy releases
     * them instead.
     */
    @Override
    protected void onStop() {
        if (!isFinishing()) {
            tabManager.saveTabs();
        }
        super.onStop();
    }

    public final void loadUrl(String url) {
        tabManager.openUrl(url, false);
    }

    public final void reloadTab() {
        tabManager.reload();
    }

    /**
     * Status bar colours are changed only when no fragment is on top, because fragments manage
     * their own colours through resetUiVisibility.
     */
    @Override
    public final void onTabChanged(boolean canGoBack, boolean canGoForward) {
        if (menuController != null) {
            menuController.updateNavigation(canGoBack, canGoForward);
        }
        if (FragmentHelper.findTopFragment(this) == null) {
            boolean lightStatusBar = false;
            if (isHomePage()) {
                lightStatusBar = true;
                WallpaperUtil.applyStatusBar();
            }
            updateStatusBar(lightStatusBar);
        }

        titleView.setVisibility(isHomePage() ? View.GONE : View.VISIBLE);
        updateForegroundColor();

        // On the home page the stop, refresh and progress views are hidden, and mode 1 restores
        // the full bottom bar height.
        if (isHomePage()) {
            cancelIcon.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (BrowserSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0) == 1) {
                setBottomBarHeight(bottomBarHeight);
            }
        }

        // Runs after the home/web state is known: web scroll handling first, then toolbar scroll,
        // then the flip-top rule (-1).
        updateWebScroll();

        updateToolBarScroll();

        updateFlipTopVisibility(-1);
    }

    private void updateWebScroll() {
        if (isHomePage()) {
            webScrollHelper.disable();
        } else {
            webScrollHelper.enable();
        }
    }

    public final void hideBottomBar() {
        if (tabBarController != null) {
            tabBarController.hide();
        }
    }

    public final void showBottomBar() {
        if (tabBarController != null) {
            tabBarController.show();
        }
    }

    /**
     * Offset 0 and alpha 1 give the base wallpaper height and overlayAlpha 0.
     */
    public final void resetWallpaperOffset() {
        setWallpaperOffset(0, 1);
    }
}
