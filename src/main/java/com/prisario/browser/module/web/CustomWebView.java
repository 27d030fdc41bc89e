/*
 * A WebView subclass that configures its settings once at construction and then applies a
 * WebSettingsHolder by comparing it with the holder applied before. It installs its own chrome,
 * view and download clients, each given this view, and it implements WindowListener and
 * PageListener. Those callbacks update a PageState, clear the PendingLoader when a load finishes
 * or fails, and forward to the listeners set through setWindowListener and setPageListener. Each
 * load is either run at once, with its URL recorded in PageState, or deferred to PendingLoader.
 * Touch handling forwards vertical drags to the nested-scroll helper, detects pinches and posts
 * top-button visibility events on EventBus.
 */
package com.prisario.browser.module.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.r;
import android.support.v4.view.s;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisario.browser.a.HistoryManager;
import task.TaskRunner;
import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.c.WebEvent;
import com.prisario.browser.module.c.ThemeManager;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.ResourceUtils;
import com.lb.library.AppHolder;
import com.lb.library.LogUtil;
import app.util.ToastUtil;
import com.lb.library.ViewUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fast.web.browser.R;

public class CustomWebView extends WebView implements r, WindowListener, PageListener {
    private PageListener pageListener;
    private WindowListener windowListener;
    public WebSettingsHolder webSettings;
    private ChromeClient chromeClient;
    Context context;
    private boolean desktopMode;
    private final s nestedHelper;
    /**
     * Pixel distance between the two pointers when the second one went down; onTouchEvent compares
     * the distance at lift-off with it.
     */
    private double lastPinchDistance;
    /**
     * Script text read from a raw resource for each instance; it is loaded after a pinch gesture.
     */
    private final String zoomScript = ResourceUtils.readRawString(AppHolder.getInstance().getContext(), R.raw.android_get_web_zoom_text);
    final String selectedTextScript = ResourceUtils.readRawString(AppHolder.getInstance().getContext(), R.raw.android_get_selected_text);
    ActionMode.Callback actionModeCallback;
    private final PageState pageState;
    private SelectionHelper selectionHelper;
    private int lastTouchY;
    private final int[] nestedConsumed = new int[2];
    private final int[] nestedOffsetInWindow = new int[2];
    private final PendingLoader pendingLoader;
    private boolean hasLoadError = false;
    ActionMode actionMode;
    /**
     * Last visibility reported through setTopButtonVisibility; the initial -1 matches neither
     * VISIBLE nor GONE, so onTouchEvent posts no top-button event until a caller sets it.
     */
    private int topButtonVisibility = -1;
    /**
     * True once a GONE event has been posted for the current load; it is reset when progress
     * reaches 100.
     */
    private boolean progressShown = false;
    MenuItem menuItem;
    boolean zoomBlocked = false;
    final Handler uiHandler = new UiHandler(this);
    private Runnable topTask = new TopTask(this);
    private Runnable bottomTask = new BottomTask(this);
    /**
     * When set, loadUrl skips the PendingLoader check and canGoBack always answers true.
     */
    private boolean directLoad = false;

    /**
     * Posts a WebEvent carrying the visibility and the code 107 on the default EventBus, so what
     * happens next depends on whoever subscribes there.
     */
    private static void postVisibilityEvent(int visibility) {
        WebEvent event = new WebEvent();
        event.set(visibility, 107);
        EventBus.getDefault().post(event);
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pendingLoader = new PendingLoader();
        pageState = new PageState();
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(true);
        ViewUtil.setBackground(getRootView(), null);
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
        // Runs before the rest of the setup below; because this.webSettings is still null, every
        // setting in the holder is pushed to WebSettings.
        this.applySettings(WebSettingsHolder.fromSettings(BrowserSettings.getInstance().getWebSettings()));

        WebSettings webSettings = getSettings();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Context ctx = getContext();
        String databasePath = "";
        File files = ctx.getFilesDir();
        if (files != null) {
            databasePath = files.getAbsolutePath();
        } else {
            // getFilesDir returned null, so the path is built by hand and the directory is created
            // if it is absent.
            files = new File("/data/data/" + ctx.getPackageName() + "/files");
            if (!files.exists()) {
                files.mkdirs();
            }
            databasePath = files.getAbsolutePath();
        }
        if (currentapiVersion < 11) {
            webSettings.setLightTouchEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(databasePath + "/cache");
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(databasePath + "/databases");
        webSettings.setBuiltInZoomControls(true);
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
        }
        // Below API 18 only, and only while the static check on WebSettingsHolder reports the
        // priority unset; a failure is printed and construction goes on.
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2 && !WebSettingsHolder.isRenderPrioritySet()) {
            WebSettingsHolder.applyRenderPriority();
            try {
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean available = false;
        // Geolocation is enabled only when a provider named gps exists, and its database then goes
        // in the files directory.
        List<String> providers = ((LocationManager) getContext().getSystemService("location")).getAllProviders();
        if (providers != null && providers.contains("gps")) {
            available = true;
        }
        if (available) {
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(databasePath);
        } else {
            webSettings.setGeolocationEnabled(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) getContext();
        setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        chromeClient = new ChromeClient(activity, this);
        WebViewClientImpl client = new WebViewClientImpl(activity, this);
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(client);
        this.setDownloadListener(new DownloadListenerImpl(activity, this));
        // Must be assigned before setNestedScrollingEnabled on the next line, which forwards to
        // it.
        nestedHelper = new s(this);
        setNestedScrollingEnabled(true);
    }

    // Shows a hint when the page's viewport declares user-scalable=no.
    static void notifyIfZoomDisabled(String content) {
        // Pattern.matches requires the whole content to match; for example user-scalable=no and
        // user-scalable = no both match, while user-scalable=yes does not.
        if (Pattern.matches(".*(user-scalable)(|\\s|\\n)+(=)(|\\s|\\n)+(no).*", content)) {
            ToastUtil.show(AppHolder.getInstance().getContext(), R.string.web_not_support_zoom);
        }
    }

    private void notifyTitleChanged() {
        if (windowListener != null) {
            windowListener.onTitleLoaded(pageState.getTitle());
        }
    }

    private void notifyProgressChanged() {
        if (windowListener != null) {
            windowListener.onProgressChanged(pageState.getProgress());
        }
    }

    @Override
    public final WebView createNewWindow(final Activity activity) {
        WebView newWebView = null;
        // A new window is requested only when a listener is set and the current holder allows
        // multiple windows.
        if (windowListener != null && webSettings.isSupportMultipleWindows()) {
            newWebView = windowListener.createNewWindow(activity);
        }
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "createNewWindow->" + (newWebView == null ? "Failed" : "Succeed"));
        }
        if (newWebView == null) {
            // On failure, multiple windows are switched off in WebSettings only; the holder keeps
            // its value, so applySettings turns them back on only when a later holder differs in
            // that flag.
            getSettings().setSupportMultipleWindows(false);
        }
        return newWebView;
    }

    public final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void a(final int axis) {
        nestedHelper.b(axis);
    }

    @Override
    public final void onIconLoaded(final Bitmap icon) {
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "onIconLoaded");
        }
        if (windowListener != null) {
            windowListener.onIconLoaded(icon);
        }
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Marks the load as failed until the next onPageStarted; progress is forced to 100 so
        // listeners see the load end, and deferred loads are cleared.
        hasLoadError = true;
        pageState.setPageUrl(failingUrl);
        pageState.setProgress(100);
        notifyProgressChanged();
        pendingLoader.clear();
        if (pageListener != null) {
            pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // Ends the load the same way onReceivedError does, apart from the error flag: the finished
        // URL is recorded, progress is set to 100 and deferred loads are cleared before the
        // listener is called.
        pageState.setPageUrl(url);
        pageState.setProgress(100);
        notifyProgressChanged();
        pendingLoader.clear();
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "onPageFinished->" + url);
        }
    }

    public final void setWindowListener(final WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    public final void setPageListener(final PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @SuppressLint("AddJavascriptInterface")
    public final void applySettings(WebSettingsHolder webSettings) {
        // Each setting is pushed only when it differs from the holder applied last; on the first
        // call, with no previous holder, all of them are pushed.
        final boolean webSettingEmpty = this.webSettings == null;
        WebSettings webSettingsApi = getSettings();
        final int apiVersion = Build.VERSION.SDK_INT;

        if (webSettingEmpty || this.webSettings.isJavaScriptEnabled() != webSettings.isJavaScriptEnabled()) {
            webSettingsApi.setJavaScriptEnabled(webSettings.isJavaScriptEnabled());
            // Pages may open windows without a user gesture exactly when JavaScript is enabled.
            webSettingsApi.setJavaScriptCanOpenWindowsAutomatically(webSettings.isJavaScriptEnabled());
        }

        // Before API 17 every public method of the bridge, reflection included, is open to pages.
        if (apiVersion >= 17) {
            // Runs on every call, not only on a change, registering a new bridge under the same
            // name each time.
            addJavascriptInterface(new JsInterface(this), "JSWebViewInterface");
        }

        if (webSettingEmpty || this.webSettings.getTextZoom() != webSettings.getTextZoom()) {
            webSettingsApi.setTextZoom(webSettings.getTextZoom());
        }

        // Plugin state is set only below API 18, where the holder's flag chooses ON_DEMAND or OFF.
        if ((webSettingEmpty || this.webSettings.isPluginEnabled() != webSettings.isPluginEnabled()) && apiVersion < 18) {
            webSettingsApi.setPluginState(webSettings.isPluginEnabled() ? WebSettings.PluginState.ON_DEMAND : WebSettings.PluginState.OFF);
        }

        if (webSettingEmpty || this.webSettings.isSavePassword() != webSettings.isSavePassword()) {
            if (apiVersion < 18) {
                webSettingsApi.setSavePassword(webSettings.isSavePassword());
            }
            // The same flag drives form-data saving on every API level and password saving below
            // API 18.
            webSettingsApi.setSaveFormData(webSettings.isSavePassword());
        }
        if (webSettingEmpty || this.webSettings.isSupportMultipleWindows() != webSettings.isSupportMultipleWindows()) {

            webSettingsApi.setSupportMultipleWindows(webSettings.isSupportMultipleWindows());
        }
        if (webSettingEmpty || this.webSettings.isBlockNetworkImage() != webSettings.isBlockNetworkImage()) {
            webSettingsApi.setBlockNetworkImage(webSettings.isBlockNetworkImage());
        }
        if (webSettingEmpty || this.webSettings.getLoadImagesMode() != webSettings.getLoadImagesMode()) {
            boolean load = true;
            // Mode 0 loads images; mode 1 loads them unless the active connected network is
            // mobile, so with no connected network it still loads; any other value blocks them.
            switch (webSettings.getLoadImagesMode()) {
                case 0:
                    break;
                case 1:
                    // Images are not loaded automatically on a mobile connection
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    int type = -1;
                    if (manager != null) {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        if (info != null && info.isConnected()) {
                            int t = info.getType();
                            switch (t) {
                                case ConnectivityManager.TYPE_MOBILE:
                                    type = 0;
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    type = 1;
                                    break;
                            }
                        }
                    }
                    // The network type is read only here, so a later switch between Wi-Fi and
                    // mobile takes effect only when applySettings sees a different mode.
                    if (type == 0) {
                        load = false;
                    }
                    break;
                default:
                    load = false;
                    break;
            }
            webSettingsApi.setLoadsImagesAutomatically(load);
        }
        if (webSettingEmpty || this.webSettings.getUserAgentMode() != webSettings.getUserAgentMode()) {
            String userAgent;
            // Mode 0 passes an empty string, which WebView takes to mean its default agent; mode 1
            // sets the fixed string below; any other value leaves the agent unchanged.
            switch (webSettings.getUserAgentMode()) {
                case 0:
                    userAgent = "";
                    webSettingsApi.setUserAgentString(userAgent);
                    break;
                case 1:
                    userAgent = "Windows NT 6.1";
                    webSettingsApi.setUserAgentString(userAgent);
                    break;
                default:
                    break;
            }
        }

        if (webSettingEmpty || this.webSettings.isSupportZoom() != webSettings.isSupportZoom()) {

            webSettingsApi.setSupportZoom(webSettings.isSupportZoom());
        }
        // Stored last so the next call compares against this holder; createNewWindow and
        // onTitleLoaded also read it.
        this.webSettings = webSettings;
    }

    public final void loadUrlDirect(String url) {
        // Bypasses the PendingLoader and leaves PageState untouched, unlike loadUrl.
        super.loadUrl(url);
    }

    public final void setDirectLoad(final boolean directLoad) {
        this.directLoad = directLoad;
    }

    public final void loadHomePage() {
        // Also bypasses PendingLoader and PageState; isHomePage compares getUrl with this same
        // asset URL.
        super.loadUrl("file:///android_asset/home/home_page.html");
    }

    @Override
    public final void onProgressChanged(final int progress) {
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "onProgressChanged->" + progress + " url->" + getUrl());
        }
        pageState.setProgress(progress);
        // Only the first progress report of a load posts GONE; reports of 10, 50 and 100 post once
        // at 10, and the reset at 100 lets the next load's first report post again.
        if (!progressShown) {
            postVisibilityEvent(View.GONE);
            progressShown = true;
        }
        notifyProgressChanged();
        if (progress == 100) {
            progressShown = false;
        }
    }


    @Override
    public final void onTitleLoaded(final String title) {
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "onTitleLoaded->" + title + " url->" + getUrl());
        }
        pageState.setTitle(title);
        // Listeners get the title as PageState returns it, and the history entry below uses that
        // same value.
        notifyTitleChanged();
        String pageTitle = pageState.getTitle();
        if (!TextUtils.isEmpty(pageTitle)) {
            // Private mode and empty titles record no history; otherwise the title and the current
            // URL go to a LoadHistoryTask run by TaskRunner.
            if (webSettings.isPrivateMode()) {
                return;
            }
            String url = getUrl();
            TaskRunner.execute(new LoadHistoryTask(this, pageTitle, url));
        }
    }

    public final void setLoadImages(final boolean loadImages) {
        // Changes only the holder and makes no call to getSettings here.
        webSettings.setLoadImages(loadImages);
    }

    public final void postBottomTask() {
        // Removing the callback first keeps at most one bottomTask queued; postTopTask does the
        // same for topTask.
        this.removeCallbacks(bottomTask);
        this.post(bottomTask);
    }

    public final void setTopButtonVisibility(final int visibility) {
        this.topButtonVisibility = visibility;
    }

    @Override
    public final void onUrlUpdated(final String url) {
        pageState.setUrl(url);
        // The context must be an ActivityMain; the history view is refreshed only when
        // updateHistory returns a positive count.
        if (HistoryManager.getInstance().updateHistory(getUrl(), url) > 0) {
            ((ActivityMain) getContext()).updateHistoryView();
        }
    }

    @Override
    public boolean canGoBack() {
        boolean canBack = super.canGoBack();
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "canGoBack()->" + canBack);
        }
        // When WebView reports no history, going back is still allowed if the current URL differs
        // from the oldest entry; a list holding only a.html while the view shows b.html gives
        // true.
        if (!canBack) {
            WebBackForwardList backForwardList = copyBackForwardList();
            if (backForwardList != null && backForwardList.getSize() > 0) {
                WebHistoryItem item = backForwardList.getItemAtIndex(0);
                if (item != null) {

                    canBack = !getUrl().equals(item.getUrl());
                }
                if (LogUtil.DEBUG) {
                    Log.e("CustomWebView", "canGoBack--getCurrentIndex->" + backForwardList.getCurrentIndex());
                }
            }
        }
        // A view in direct-load mode always reports that it can go back.
        if (!canBack && directLoad) {
            return true;
        }
        return canBack;
    }


    public final void postTopTask() {
        this.removeCallbacks(topTask);
        this.post(topTask);
    }

    @Override
    public final void onPageStarted(final String url) {
        hasLoadError = false;
        // hasLoadError is reset for the new load; this path passes false to PageState, while the
        // load methods pass true.
        pageState.setUrl(url, false);
        postVisibilityEvent(View.GONE);
        refreshState();
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "onPageStarted->" + url);
        }
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
        return nestedHelper.a(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return nestedHelper.a(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
        return nestedHelper.a(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed,
                                        final int[] offsetInWindow) {
        return nestedHelper.a(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Replays the stored URL, title and progress to the listeners, page listener first; each load
     * method calls it after recording a URL.
     */
    public final void refreshState() {
        if (pageListener != null) {
            pageListener.onPageStarted(pageState.getUrl());
        }
        notifyTitleChanged();
        notifyProgressChanged();
    }

    public final void destroyView() {
        // The view is detached from its parent before destroy, so the destroyed view is no longer
        // in the hierarchy.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    public final boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(getUrl());
    }

    /**
     * Returns the progress held in PageState rather than WebView's own value; getTitle does the
     * same for the title.
     */
    @Override
    public int getProgress() {
        return pageState.getProgress();
    }

    @Override
    public String getTitle() {
        return pageState.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void goBack() {
        if (LogUtil.DEBUG) {
            Log.e("CustomWebView", "goBack()");
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        super.goForward();
    }

    public final boolean isDesktopMode() {
        return this.desktopMode;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.b();
    }

    public final void enableDesktopMode() {
        this.desktopMode = true;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedHelper.a();
    }

    public final boolean isDirectLoad() {
        return directLoad;
    }

    public final ChromeClient getChromeClient() {
        return chromeClient;
    }

    public final boolean hasLoadError() {
        return hasLoadError;
    }

    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        // Runs at once when PendingLoader is ready, recording the data string itself as the URL;
        // otherwise the call and its arguments are handed to PendingLoader.
        if (pendingLoader.isReady()) {
            super.loadData(data, mimeType, encoding);
            pageState.setUrl(data, true);
            refreshState();
        } else {
            pendingLoader.defer(this, data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding,
                                    final String historyUrl) {
        if (pendingLoader.isReady()) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // historyUrl, not baseUrl, is recorded as the page URL.
            pageState.setUrl(historyUrl, true);
            refreshState();
        } else {
            pendingLoader.defer(this, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(final String url) {
        // directLoad skips the readiness check; a running load is stopped before the new one
        // starts, which the other load methods do not do.
        if (!pendingLoader.isReady() && !directLoad) {
            pendingLoader.defer(this, url);
        } else {
            stopLoading();
            super.loadUrl(url);
            pageState.setUrl(url, true);
            refreshState();
        }
    }

    @Override
    public void loadUrl(final String url, final Map additionalHttpHeaders) {
        if (pendingLoader.isReady()) {
            super.loadUrl(url, additionalHttpHeaders);
            pageState.setUrl(url, true);
            refreshState();
        } else {
            pendingLoader.defer(this, url, additionalHttpHeaders);
        }
    }

    public final void startSelection() {
        // Whichever of startSelection or stopSelection runs first creates the helper, and both
        // reuse it after that.
        if (selectionHelper == null) {
            selectionHelper = new SelectionHelper(this);
        }
        selectionHelper.start();
    }

    public final void stopSelection() {
        if (selectionHelper == null) {
            selectionHelper = new SelectionHelper(this);
        }
        selectionHelper.stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeManager.getInstance().isNightMode()) {
            // In night mode a translucent black (alpha 0x99) is laid over the page after WebView
            // has drawn it.
            canvas.drawColor(0x99000000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Masking strips the pointer index so the second finger's down and up events are caught;
        // the distance is the straight-line pixel gap between pointers 0 and 1.
        if (action == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
            final int xSize = Math.abs((int) event.getX(0) - (int) event.getX(1));
            final int ySize = Math.abs((int) event.getY(0) - (int) event.getY(1));
            final double pinchDistance = Math.sqrt(((double) xSize * xSize) + ((double) ySize * ySize));
            this.lastPinchDistance = pinchDistance;
        } else if (action == MotionEvent.ACTION_POINTER_UP && pointerCount == 2) {
            final int xSize = Math.abs((int) event.getX(0) - (int) event.getX(1));
            final int ySize = Math.abs((int) event.getY(0) - (int) event.getY(1));
            final double pinchDistance = Math.sqrt(((double) xSize * xSize) + ((double) ySize * ySize));
            // A change of at least 36 px counts as a pinch: pointers 100 px apart at the start and
            // 200 px apart at lift give 100, so the zoom script runs through super.loadUrl,
            // skipping PendingLoader and PageState, or a hint is shown when the zoom setting is
            // off.
            if (Math.abs(pinchDistance - this.lastPinchDistance) >= 36.0D) {
                if (BrowserSettings.getInstance().getBoolean("prisario_web_support_zoom", true)) {

                    super.loadUrl(zoomScript);
                } else {
                    ToastUtil.show(AppHolder.getInstance().getContext(), R.string.please_open_web_zoom);
                }
            }
        }
        // Uses the unmasked action, so pointer down and up events match no case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = (int) event.getRawY();
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                final int touchEventY = (int) event.getRawY();
                // Positive when the finger moves up; moving from 500 to 480 gives 20, which is
                // offered through dispatchNestedPreScroll before WebView handles the event.
                final int deltaY = this.lastTouchY - touchEventY;

                if (dispatchNestedPreScroll(0, deltaY, nestedConsumed, nestedOffsetInWindow)) {
                    // The event is shifted by the vertical amount reported back in nestedConsumed.
                    event.offsetLocation(0, nestedConsumed[1]);
                }
                this.lastTouchY = touchEventY;
                break;
            case MotionEvent.ACTION_UP:
                // Calls performClick and then falls through, so both up and cancel end the nested
                // scroll.
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        // The top button is shown once the view is scrolled at least one view height, provided the
        // setting is on and it was last reported GONE; it is hidden at the very top if last
        // reported VISIBLE. Unless the caller reports the change through setTopButtonVisibility,
        // the same event is posted again on every touch.
        if (BrowserSettings.getInstance().getBoolean("prisario_flip_top_on_off", true) && getScrollY() >= getHeight() && topButtonVisibility == View.GONE) {
            postVisibilityEvent(View.VISIBLE);
        } else if (getScrollY() == 0 && topButtonVisibility == View.VISIBLE) {
            postVisibilityEvent(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The view is activated and enabled only while its window is visible.
        setActivated(visibility == View.VISIBLE);
        setEnabled(visibility == View.VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        // Deferred loads are dropped before the history is restored, and PageState is then rebuilt
        // from the returned list.
        this.pendingLoader.clear();
        final WebBackForwardList list = super.restoreState(inState);
        this.pageState.restoreHistory(list);
        return list;
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return super.saveState(outState);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.a(enabled);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the callback must be a Callback2 or this cast throws; the
            // resulting mode is kept in actionMode so finishActionMode can end it.
            actionModeCallback = new ActionModeCallback2(this, (ActionMode.Callback2) callback);
        } else {
            actionModeCallback = new ActionModeCallbackCompat(this, callback);
        }
        actionMode = super.startActionMode(actionModeCallback);
        return actionMode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionModeCallback = new ActionModeCallback2(this, (ActionMode.Callback2) callback);
        } else {
            actionModeCallback = new ActionModeCallbackCompat(this, callback);
        }
        actionMode = super.startActionMode(actionModeCallback, type);
        return actionMode;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.a(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.c();
    }
}
