package com.android.webviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.HashMap;
import java.util.Map;

import app.event.FileOpenRequest;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import app.tabmode.TabIdProvider;
import app.webview.WebClientCallback;
import app.webview.WebViewCallback;
import config.BrowserConfig;
import org.greenrobot.eventbus.EventBus;

/**
 * A browser tab: the web view with its client, its chrome client and the state of the page it
 * shows (title, icon, load error, private mode). Its settings come from the stored preferences.
 */
public class CustomWebView extends WebView implements WebViewCallback {

    /** The mode set while the long-press menu of an image is up: no text selection starts. */
    public static final int IMAGE_MENU_MODE = 1;
    private static final int NORMAL_MODE = 0;

    private static final String HOME_PAGE_URL = "file:///android_asset/home/home_page.html";
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    /** The event code MainActivity shows or hides its flip-to-top button for. */
    private static final int EVENT_FLIP_TOP_VISIBILITY = 1202;

    /** Told of every scroll, with whether the user's finger moved the page. */
    public interface OnScrollChangeListenerExtra {
        void onScrollChanged(WebView webView, int left, int top, int oldLeft, int oldTop, boolean byUser);
    }

    /** The name the main screen implements the scroll listener under. */
    public interface OnScrollChangedListener extends OnScrollChangeListenerExtra {
    }

    /** The owner of sideways swipes over the page; the tab only keeps it. */
    public interface OnLeftRightSlideListener {
    }

    /** What is known of the page the tab shows: its URL, its title and its icon. */
    public static class PageInfo {
        private final String url;
        private String title;
        private Bitmap icon;

        PageInfo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public Bitmap getIcon() {
            return icon;
        }
    }

    /** The touch icons pages announce, by page URL. */
    public static class IconLoader {
        private final Map<String, String> icons = new HashMap<>();

        void put(String pageUrl, String iconUrl) {
            if (pageUrl != null && iconUrl != null) {
                icons.put(pageUrl, iconUrl);
            }
        }

        /** The icon URL the page announced, or null when it announced none. */
        public String getIcon(String pageUrl) {
            return pageUrl == null ? null : icons.get(pageUrl);
        }
    }

    public PageInfo pageInfo;
    public final IconLoader iconLoader = new IconLoader();
    /** False while AnimationTouchHelper plays its synthetic drag; its scrolls are not the user's. */
    public boolean touchAnimationDone = true;

    private final Activity activity;
    private final CustomWebViewClient webViewClient;
    private final CustomWebChromeClient chromeClient;
    private WebViewCallback webViewClientInterface;
    private OnScrollChangeListenerExtra scrollListener;
    private OnLeftRightSlideListener slideListener;
    private boolean tracelessMode;
    private boolean notHomepage;
    private boolean createByWebSet;
    private boolean loadFailed;
    private boolean pageFinished;
    private boolean scrollByUser;
    private boolean nightMode;
    private int mode = NORMAL_MODE;
    private int flipTopVisibility = View.GONE;
    private Bitmap thumbnail;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        this.tracelessMode = TabIdProvider.getInstance().isTraceless();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setScrollbarFadingEnabled(true);
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        updateSettings();
        updateAppearance();
        webViewClient = new CustomWebViewClient(activity, this);
        chromeClient = new CustomWebChromeClient(activity, this);
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        setDownloadListener(new app.download.DownloadHandler(activity, this));
    }

    // ---- state -------------------------------------------------------------------------------

    public void setTracelessMode(boolean traceless) {
        if (tracelessMode != traceless) {
            tracelessMode = traceless;
            updateSettings();
        }
    }

    public boolean isTracelessMode() {
        return tracelessMode;
    }

    public boolean isTraceless() {
        return isTracelessMode();
    }

    /** 1 for a private tab, 0 for a normal one: the mode id TabIdProvider reports as current. */
    public int getTabId() {
        return tracelessMode ? 1 : 0;
    }

    /** True for a tab opened for a link rather than from the home page: going back past its first page closes it. */
    public void setNotHomepage(boolean notHomepage) {
        this.notHomepage = notHomepage;
    }

    public boolean isNotHomepage() {
        return notHomepage;
    }

    /** True for a tab a page opened as a new window: going back from its first page closes it. */
    public void setCreateByWebSet(boolean createByWebSet) {
        this.createByWebSet = createByWebSet;
    }

    public boolean isCreateByWebSet() {
        return createByWebSet;
    }

    public boolean isHomePage() {
        return HOME_PAGE_URL.equals(getUrl());
    }

    /** True when the last page failed to load, until the next page starts. */
    public boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isErrorPage() {
        return isLoadFailed();
    }

    /** True when the tab shows nothing of its own: no page, a blank page or the home page. */
    public boolean isBlankPage() {
        String url = getUrl();
        return TextUtils.isEmpty(url) || "about:blank".equals(url) || HOME_PAGE_URL.equals(url);
    }

    @Override
    public String getTitle() {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.title)) {
            return pageInfo.title;
        }
        return super.getTitle();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Kept as the view's tag, where the download flow reads it back. */
    public void setPageTag(String pageTag) {
        setTag(pageTag);
    }

    /** The visibility of the main screen's flip-to-top button, so the tab knows when to ask for it again. */
    public void setFlipTopVisibility(int visibility) {
        this.flipTopVisibility = visibility;
    }

    // ---- wiring ------------------------------------------------------------------------------

    public void setWebChromeClientInterface(WebClientCallback callback) {
        chromeClient.setCallback(callback);
    }

    public void setWebViewClientInterface(WebViewCallback callback) {
        this.webViewClientInterface = callback;
    }

    public void setOnScrollChangeListenerExtra(OnScrollChangeListenerExtra listener) {
        this.scrollListener = listener;
    }

    public void setOnLeftRightSlideListener(OnLeftRightSlideListener listener) {
        this.slideListener = listener;
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return webViewClient;
    }

    public CustomWebChromeClient getCustomChromeClient() {
        return chromeClient;
    }

    // ---- page events (from CustomWebViewClient and CustomWebChromeClient) ---------------------

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        loadFailed = false;
        pageFinished = false;
        pageInfo = new PageInfo(url);
        pageInfo.icon = favicon;
        if (webViewClientInterface != null) {
            webViewClientInterface.onPageStarted(webView, url, favicon);
        }
    }

    /** Keeps the title, icon and a thumbnail of the page, and records the visit unless the tab is private. */
    @Override
    public void onPageFinished(WebView webView, String url) {
        pageFinished = true;
        if (pageInfo == null || !TextUtils.equals(pageInfo.url, url)) {
            pageInfo = new PageInfo(url);
        }
        if (pageInfo.icon == null) {
            pageInfo.icon = getFavicon();
        }
        Bitmap captured = captureBitmap();
        if (captured != null) {
            thumbnail = captured;
        }
        recordHistory(url);
        if (webViewClientInterface != null) {
            webViewClientInterface.onPageFinished(webView, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        if (webViewClientInterface != null) {
            webViewClientInterface.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /** A title that arrives after the page finished updates the history entry the finish wrote. */
    void onTitleReceived(String title) {
        String url = getUrl();
        if (pageInfo == null || !TextUtils.equals(pageInfo.url, url)) {
            pageInfo = new PageInfo(url);
        }
        pageInfo.title = title;
        if (pageFinished) {
            recordHistory(url);
        }
    }

    void onIconReceived(Bitmap icon) {
        if (pageInfo != null) {
            pageInfo.icon = icon;
        }
    }

    void onTouchIconUrlReceived(String iconUrl) {
        iconLoader.put(getUrl(), iconUrl);
    }

    private void recordHistory(String url) {
        if (tracelessMode || loadFailed || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        BookmarkDatabase.getInstance().insertHistoryEntry(UserHistoryItem.create(getTitle(), url));
    }

    // ---- settings ------------------------------------------------------------------------------

    /** Applies the stored browser settings to this tab. */
    public void updateSettings() {
        PrefsManager prefs = PrefsManager.getInstance();
        BrowserConfig.Defaults defaults = BrowserConfig.getInstance().getDefaults();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(prefs.getBoolean("prisario_js_enable", true));
        boolean windows = prefs.getBoolean("prisario_window_enable", false);
        settings.setSupportMultipleWindows(windows);
        settings.setJavaScriptCanOpenWindowsAutomatically(windows);
        boolean zoom = prefs.getBoolean("prisario_web_support_zoom", true);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setTextZoom(prefs.getInt("prisario_text_size_change", defaults.textSize));
        settings.setSaveFormData(!tracelessMode && prefs.getBoolean("prisario_save_password", true));
        settings.setCacheMode(tracelessMode ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        // The main menu's cookie switch, when on, refuses third-party cookies as well.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, !TabIdProvider.getInstance().isCookieBlocked()
                && prefs.getBoolean("prisario_cookies_enable", defaults.cookiesEnabled));
        updateMode();
    }

    /**
     * Applies the two modes the menus switch: the desktop user agent and the image loading mode
     * (0 loads images, 1 loads them except on mobile data, 2 never loads them).
     */
    public void updateMode() {
        PrefsManager prefs = PrefsManager.getInstance();
        WebSettings settings = getSettings();
        settings.setUserAgentString(TabIdProvider.getInstance().isDesktopMode() ? DESKTOP_USER_AGENT : null);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        int imageMode = prefs.getInt("prisario_load_image_mode", BrowserConfig.getInstance().getDefaults().defaultImageMode);
        settings.setLoadsImagesAutomatically(imageMode == 0 || (imageMode == 1 && !isOnMobileData()));
    }

    /** Follows the app's night mode: a dark background and a dimmed page. */
    public void updateAppearance() {
        nightMode = ThemeManager.getInstance().isNightMode();
        setBackgroundColor(nightMode ? 0xFF1E1E1E : 0xFFFFFFFF);
        invalidate();
    }

    private boolean isOnMobileData() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // ---- actions -------------------------------------------------------------------------------

    /** Makes this the tab the user sees: settings changed meanwhile are applied and it takes focus. */
    public void activate() {
        updateSettings();
        updateAppearance();
        requestFocus();
    }

    public void evaluateScript(String script) {
        if (script == null) {
            return;
        }
        evaluateJavascript(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script, null);
    }

    /** Page keys: page up/down (and the volume keys) scroll by a page; other keys go to the page. */
    public void performAction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_VOLUME_UP:
                pageUp(false);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                pageDown(false);
                break;
            default:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                break;
        }
    }

    public void zoomInPage() {
        zoomIn();
    }

    public void zoomOutPage() {
        zoomOut();
    }

    /** A picture of the page: drawn now when the tab is laid out, else the one kept when its page last finished. */
    public Bitmap getThumbnail() {
        Bitmap captured = captureBitmap();
        if (captured != null) {
            thumbnail = captured;
        }
        return thumbnail;
    }

    private Bitmap captureBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-getScrollX(), -getScrollY());
        draw(canvas);
        return bitmap;
    }

    /** For a tab in the background: its page is paused and its memory cache dropped. */
    public void freeMemory() {
        onPause();
        clearCache(false);
    }

    /** Ends the tab: full screen is left, the view leaves its parent and is destroyed. */
    public void release() {
        chromeClient.getCustomViewHandler().hide();
        setWebChromeClientInterface(null);
        setWebViewClientInterface(null);
        scrollListener = null;
        slideListener = null;
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    // ---- view ----------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scrollByUser = true;
            if (touchAnimationDone) {
                mode = NORMAL_MODE;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        scrollByUser = false;
        super.scrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, left, top, oldLeft, oldTop, scrollByUser && touchAnimationDone);
        }
        if (top >= getHeight() && getHeight() > 0 && flipTopVisibility != View.VISIBLE
                && PrefsManager.getInstance().getBoolean("prisario_flip_top_on_off", true)) {
            postFlipTopVisibility(View.VISIBLE);
        } else if (top == 0 && flipTopVisibility == View.VISIBLE) {
            postFlipTopVisibility(View.GONE);
        }
    }

    private void postFlipTopVisibility(int visibility) {
        flipTopVisibility = visibility;
        FileOpenRequest request = new FileOpenRequest();
        request.setParams(visibility, EVENT_FLIP_TOP_VISIBILITY);
        EventBus.getDefault().post(request);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (nightMode) {
            canvas.drawColor(0x66000000);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (mode == IMAGE_MENU_MODE) {
            return null;
        }
        return super.startActionMode(callback, type);
    }
}
