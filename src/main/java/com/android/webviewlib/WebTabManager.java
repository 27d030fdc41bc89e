package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import config.BrowserConfig;
import app.util.BundleStorage;
import data.IndexedStack;
import app.web.util.SearchUrlUtils;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import util.AppConfig;
import app.util.DelayedExecutor;
import app.util.ToastUtil;
import weblib.CookieHelper;
import browser.SuggestionCache;
import app.tabmode.TabIdProvider;
import weblib.ToastMessages;
import weblib.UrlChangeListener;
import app.webview.WebClientCallback;
import app.webview.WebViewCallback;

/**
 * 浏览器 Tab 管理器。
 * 负责：创建/关闭/切换 Tab、Tab 栈管理、WebView 生命周期调度、无痕 Tab 处理。
 */
public class WebTabManager implements WebViewCallback, View.OnLongClickListener, CustomWebView.OnLeftRightSlideListener {
    
    public Activity activity;
    private TabListener tabListener;
    private int currentIndex = -1;
    private CustomWebView trackedWebView;
    public CustomWebView tracelessWebView;
    public CustomWebView normalWebView;
    
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateHomeVisibility(tabStack.isEmpty() ? "file:///android_asset/home/home_page.html" : ((CustomWebView) tabStack.peek()).getUrl());
            if (tabListener != null) {
                tabListener.onNavigationStateChanged(canGoBackInTabs(),canGoForward2());
            }
        }
    };
    private final UrlChangeListener urlListener;
    private final WeakReference containerRef;
    private final ImageActionHandler messageHandler;
    private final IndexedStack tabStack;
    private final CustomWebView.OnScrollChangeListenerExtra scrollListener;
    private final WebClientCallback chromeClient;
    private final WebViewCallback webViewCallback;
    // [0] 普通 Tab 数量，[1] 无痕 Tab 数量
    private final int[] traceCounts;
    private final WebTraceStore traceStore;

    public WebTabManager(Activity activity,ViewGroup containerRef,
                         WebClientCallback chromeClient, WebViewCallback webViewCallback,
                         UrlChangeListener urlListener, CustomWebView.OnScrollChangeListenerExtra scrollListener,
                         Bundle savedInstanceState) {
        this.tabStack = new IndexedStack();
        this.messageHandler = new ImageActionHandler(this);
        this.traceCounts = new int[2];
        this.activity = activity;
        this.containerRef = new WeakReference(containerRef);
        this.chromeClient = chromeClient;
        this.webViewCallback = webViewCallback;
        this.urlListener = urlListener;
        this.scrollListener = scrollListener;
        CookieHelper.setCookieEnabled(activity,
                                             PrefsManager.getInstance().getBoolean("prisario_cookies_enable", BrowserConfig.getInstance().getDefaults().cookiesEnabled));
        this.traceStore = new WebTraceStore(activity.getApplicationContext());
        if (savedInstanceState == null) {
            addHomeTab(false);
            this.traceStore.restoreTraceTabs(this);
        } else {
            restoreTabs();
        }
        this.traceStore.clearTraceState();
        this.traceStore.clearTracelessState();
    }

    private boolean isHomePage(String url){
        return "file:///android_asset/home/home_page.html".equals(url);
    }

    private void replaceCurrentTab(boolean isNotHomePage,boolean isShouldFreeMemory){
        if (tabStack.size() == 12){
            ToastUtil.show(activity, ToastMessages.tooManyTabs);
        }
        if (!tabStack.isEmpty()){
            CustomWebView currWebView = (CustomWebView) tabStack.peek();
            if (isShouldFreeMemory){
                detachAndPause(currWebView);
            }else{
                detachView(currWebView,false);
            }
        }
        addNewTab(isNotHomePage);
    }

    /** 通知 tabListener 当前 Tab 数量变化 */
    private void notifyTabCount() {
        if (tabListener != null) tabListener.onTabCountChanged(tabStack.size());
    }

    private void scheduleUpdate() {
        updateRunnable.run();
        DelayedExecutor.getInstance().removeCallbacks(updateRunnable);
        DelayedExecutor.getInstance().postDelayed(updateRunnable, 300L);
    }

    private void restoreTabs() {
        Bundle tabStates = (Bundle) BundleStorage.get("com.prisario.browser.module.web.WebViewStack", true);
        if (tabStates == null) return;
        int stackSize = tabStates.getInt("KEY_STACK_SIZE",0);
        if (stackSize > 0){
            for (int index = '\u0000'; index < stackSize ; index++){
                boolean isTabTraceless = tabStates.getBoolean("TAB" + String.valueOf(index),false);
                String currUrl = tabStates.getString("TABURL" + String.valueOf(index),null);
                CustomWebView currFreshWebView = createTab(false);
                if (currFreshWebView != null){
                    currFreshWebView.setTracelessMode(isTabTraceless);
                    Bundle tabState = tabStates.getBundle("TABSTATE" + index);
                    boolean restored = tabState != null && currFreshWebView.restoreState(tabState) != null;
                    if (!currFreshWebView.canGoBack() && currFreshWebView.getUrl() == null){
                        currFreshWebView.loadUrl("file:///android_asset/home/home_page.html");
                    }
                    if (currUrl != null && !restored){
                        currFreshWebView.loadUrl(currUrl);
                    }
                    if (index == stackSize - 1){
                        attachView(currFreshWebView);
                    }
                }
            }
            return;
        }
        addHomeTab(false);
    }

    private void loadUrlInView(CustomWebView targetWebView, String originUrl){
        if (originUrl == null) return;
        targetWebView.getCustomWebViewClient().getDownloadFiles().clear();
        targetWebView.getCustomWebViewClient().getPendingDownloadFiles().clear();
        if (!targetWebView.isTracelessMode()) {
            BookmarkDatabase.getInstance().recordVisit(SuggestionCache.getInstance().get(originUrl));
        }
        String convertedUrl = SearchUrlUtils.toSearchOrUrl(originUrl);
        if (!convertedUrl.equals(targetWebView.getUrl())){
            targetWebView.loadUrl(convertedUrl);
        }else{
            targetWebView.reload();
        }
        scheduleUpdate();
    }

    private void detachAndPause(CustomWebView currWebView){
        detachView(currWebView,true);
    }

    private void detachView(CustomWebView currWebView,boolean isPauseWebView){
        ViewGroup webContainer = (ViewGroup) this.containerRef.get();
        if (webContainer != null && currWebView.getParent() != null){
            if (isPauseWebView){
                webContainer.removeView(currWebView);
                currWebView.pauseTimers();
                currWebView.onPause();
            }
            currWebView.setWebChromeClientInterface(null);
            currWebView.setWebViewClientInterface(null);
            currWebView.setOnLongClickListener(null);
        }
    }

    private void attachView(CustomWebView currWebView){
        ViewGroup webContainer = (ViewGroup) containerRef.get();
        if (webContainer != null && currWebView != null){
            if (currWebView.getParent() == null){
                currWebView.setWebChromeClientInterface(this.chromeClient);
                currWebView.setWebViewClientInterface(this);
                currWebView.setOnLongClickListener(this);
                currWebView.onResume();
                currWebView.resumeTimers();
                webContainer.addView(currWebView,-1);
            }
            currWebView.activate();
        }
    }

    private void updateHomeVisibility(String url){
        ViewGroup container = (ViewGroup) containerRef.get();
        if (container != null){
            container.setVisibility(isHomePage(url) ? View.INVISIBLE : View.VISIBLE);
        }
        this.urlListener.onUrlChanged(url);
    }

    private void addNewTab(boolean isNotHomePage){
        CustomWebView currNewWebView = createTab(true);
        currNewWebView.setNotHomepage(isNotHomePage);
        notifyTabCount();
        attachView(currNewWebView);
    }

    private void addNewTabAfterCurrent(boolean isNotHomePage){
        createTabAndTrack(true).setNotHomepage(isNotHomePage);
        notifyTabCount();
        attachView((CustomWebView) tabStack.peek());
    }

    private CustomWebView createTab(boolean isLoadHomePage, Boolean... varargs){
        if (tabStack.size() == 12){
            ToastUtil.show(activity, ToastMessages.tooManyTabs);
        }
        CustomWebView freshWebView = new CustomWebView(activity);
        if (varargs.length != 0){
            freshWebView.setTracelessMode(varargs[0]);
        }
        freshWebView.setOnScrollChangeListenerExtra(this.scrollListener);
        freshWebView.setOnLeftRightSlideListener(this);
        if (isLoadHomePage){
            freshWebView.loadUrl("file:///android_asset/home/home_page.html");
        }
        if (freshWebView.isTracelessMode()){
            tracelessWebView = freshWebView;
        }else {
            normalWebView = freshWebView;
        }
        tabStack.push(freshWebView);
        // 低内存设备 12 个 Tab 时提示，否则 20 个时提示
        if (Runtime.getRuntime().maxMemory() < 400000000L ? tabStack.size() == 12 : tabStack.size() == 20){
            ToastUtil.showLong(activity, ToastMessages.tabMemoryWarning);
        }
        return freshWebView;
    }

    private CustomWebView createTabAndTrack(boolean isLoadHomePage, Boolean... varargs){
        if (tabStack.size() == 12){
            ToastUtil.show(activity, ToastMessages.tooManyTabs);
        }
        CustomWebView freshWebView = new CustomWebView(activity);
        if (varargs.length != 0){
            freshWebView.setTracelessMode(varargs[0]);
        }
        freshWebView.setOnScrollChangeListenerExtra(this.scrollListener);
        freshWebView.setOnLeftRightSlideListener(this);
        if (isLoadHomePage){
            freshWebView.loadUrl("file:///android_asset/home/home_page.html");
        }
        if (freshWebView.isTracelessMode()){
            tracelessWebView = freshWebView;
        }else {
            normalWebView = freshWebView;
        }
        this.currentIndex = tabStack.addAndGetIndex(freshWebView);
        this.trackedWebView = freshWebView;
        if (Runtime.getRuntime().maxMemory() < 400000000L ? tabStack.size() == 12 : tabStack.size() == 20){
            ToastUtil.showLong(activity, ToastMessages.tabMemoryWarning);
        }
        return freshWebView;
    }

    private CustomWebView getTopWebView(boolean isNormal){
        if (isNormal || tabStack.size() == '\u0000'){ return null; }
        return (CustomWebView) tabStack.peek();
    }

    /** 浏览器前进 */
    public void goForward2(){
        if (tabStack.isEmpty()) return;
        ((CustomWebView) tabStack.peek()).goForward();
        scheduleUpdate();
    }

    public boolean canGoForwardInTab() {
        return tabStack != null && tabStack.size() != 0 && ((CustomWebView) tabStack.peek()).isErrorPage();
    }

    public boolean isCurrentHome(){
        CustomWebView targetWebView = getCurrentWebView();
        if (targetWebView == null || this.isHomePage(targetWebView.getUrl())) { return true; }
        return false;
    }

    /** 执行 JS */
    public void evaluateJs(String url){
        ((CustomWebView) this.tabStack.peek()).evaluateScript(url);
    }

    public void addHomeTab(boolean isNotHomePage){
        replaceCurrentTab(isNotHomePage,true);
    }

    /** 新建首页 Tab，并记录其在栈中的位置 */
    public void replaceTabWithHome(boolean isNotHomePage, boolean isShouldFreeMemory){
        if (tabStack.size() == 12){
            ToastUtil.show(activity, ToastMessages.tooManyTabs);
        }
        if (!tabStack.isEmpty()) {
            CustomWebView currWebView = (CustomWebView) tabStack.peek();
            if (isShouldFreeMemory){
                detachAndPause(currWebView);
            }else {
                detachView(currWebView,false);
            }
        }
        addNewTabAfterCurrent(isNotHomePage);
    }

    public void findInPage(int keyCode) {
        CustomWebView targetWebView = getCurrentWebView();
        if (this.isCurrentHome() || targetWebView == null){ return; }
        if (!targetWebView.isErrorPage()){
            targetWebView.performAction(keyCode);
        }
    }

    public void pauseAllTabs(){
        CustomWebView targetWebView = getCurrentWebView();
        if (targetWebView != null){
            targetWebView.updateMode();
            if (TabIdProvider.getInstance().isTraceless()){
                tracelessWebView = targetWebView;
            }else {
                normalWebView = targetWebView;
            }
        }
        notifyTabCount();
    }
    
    public void freeInactiveTabs(){
        Iterator iterator = this.tabStack.iterator();
        while (iterator.hasNext()){
            CustomWebView freshWebView = (CustomWebView) iterator.next();
            if (freshWebView != null){
                freshWebView.updateSettings();
                if (freshWebView.equals(getCurrentWebView())){
                    if (TabIdProvider.getInstance().isTraceless()){
                        tracelessWebView = freshWebView;
                    }else{
                        normalWebView = freshWebView;
                    }
                }
            }
        }
    }
    
    /** 销毁所有 Tab */
    public void destroyAllTabs(){
        while (!tabStack.isEmpty()){
            CustomWebView targetWebView = (CustomWebView) tabStack.pop();
            if (targetWebView != null){
                targetWebView.release();
            }
        }
    }

    /** 释放非当前 Tab 的内存 */
    public void freeMemory2(){
        if (tabStack.size() > 1){
            for (int tabIndex = 0; tabIndex < tabStack.size(); tabIndex++){
                if (tabIndex != tabStack.topIndex()){
                    ((CustomWebView) tabStack.get(tabIndex)).freeMemory();
                }
            }
        }
    }
    
    /** 暂停当前 Tab */
    public void pauseCurrentTab(){
        if (!this.tabStack.isEmpty()){
            ((CustomWebView) tabStack.peek()).onPause();
        }
        scheduleUpdate();
    }
    
    /** 恢复当前 Tab */
    public void resumeCurrentTab(){
        if (!tabStack.isEmpty()){
            ((CustomWebView) tabStack.peek()).onResume();
        }
        traceStore.clearTraceState();
        traceStore.clearTracelessState();
        scheduleUpdate();
    }

    /** 保存所有 Tab 状态 */
    public void saveTabs(){
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_STACK_SIZE",tabStack.size());
        for (int tabIndex = 0; tabIndex < tabStack.size() ; tabIndex++){
            CustomWebView currTab = (CustomWebView) tabStack.get(tabIndex);
            boolean isTabTraceless = currTab.isTracelessMode();
            bundle.putBoolean("TAB" + String.valueOf(tabIndex),isTabTraceless);
            bundle.putString("TABURL" + String.valueOf(tabIndex),currTab.getUrl());
            Bundle tabState = new Bundle();
            currTab.saveState(tabState);
            bundle.putBundle("TABSTATE" + tabIndex, tabState);
        }
        BundleStorage.put("com.prisario.browser.module.web.WebViewStack",bundle);
    }

    /** 保存普通 Tab 的网址 */
    public void saveTraceState(){
        traceStore.saveTraceTabs(this);
    }

    public void stopAllTabs(){
        Iterator iterator = this.tabStack.iterator();
        while (iterator.hasNext()){
            CustomWebView currTab = (CustomWebView) iterator.next();
            if (currTab != null){
                currTab.updateAppearance();
            }
        }
    }

    /** 在当前 Tab 打开 URL（shallOpenNewTabStack=true 或无 Tab 时新建 Tab） */
    public void openUrl(String originUrl, boolean shallOpenNewTabStack){
        if (shallOpenNewTabStack || this.tabStack.isEmpty()){
            addHomeTab(shallOpenNewTabStack);
            loadUrlInView((CustomWebView) tabStack.peek(),originUrl);
            scheduleUpdate();
            return;
        }
        loadUrlInView((CustomWebView) tabStack.peek(),originUrl);
    }

    /** 按指定的无痕模式打开 URL */
    public void openUrlWithTrace(String originUrl, boolean shallOpenNewTabStack, boolean shallTrace) {
        if (originUrl == null) return;
        if (!shallOpenNewTabStack && !tabStack.isEmpty()) {
            ((CustomWebView) tabStack.peek()).setTracelessMode(shallTrace);
            loadUrlInView((CustomWebView) tabStack.peek(), originUrl);
        } else {
            replaceCurrentTab(false, true);
            CustomWebView targetWebView = (CustomWebView) tabStack.peek();
            ((CustomWebView) tabStack.peek()).setTracelessMode(shallTrace);
            loadUrlInView(targetWebView, originUrl);
            scheduleUpdate();
        }
    }

    /** 在记录的索引处的 Tab 打开 URL */
    public void openUrlInIndex(String originUrl, boolean shallOpenNewTabStack) {
        if (originUrl == null) return;
        if (shallOpenNewTabStack || this.tabStack.isEmpty()) {
            addHomeTab(shallOpenNewTabStack);
            loadUrlInView((CustomWebView) tabStack.peek(), originUrl);
            scheduleUpdate();
        } else {
            loadUrlInView(tabStack.indexOf(trackedWebView) >= 0 ? trackedWebView : (CustomWebView) tabStack.peek(), originUrl);
        }
    }

    /** 刷新当前 Tab */
    public void reloadCurrentTab() {
        if (isCurrentHome()) return;
        if (!tabStack.isEmpty()) ((CustomWebView) tabStack.peek()).reload();
        scheduleUpdate();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        updateHomeVisibility(url);
        scheduleUpdate();
        if (webViewCallback != null) webViewCallback.onPageStarted(webView, url, favicon);
    }

    /** 关闭指定模式（无痕/普通）的全部 Tab */
    public void closeTabsByMode(boolean isTraceless, boolean showToast) {
        if (tabStack.isEmpty()) return;
        for (Iterator iterator = tabStack.iterator(); iterator.hasNext();) {
            CustomWebView currTab = (CustomWebView) iterator.next();
            if ((isTraceless && currTab.isTracelessMode()) || (!isTraceless && !currTab.isTracelessMode())) {
                currTab.release();
                iterator.remove();
            }
        }
        if (showToast && TabIdProvider.getInstance().isTraceless() == isTraceless) {
            addHomeTab(false);
            ToastUtil.show(activity, ToastMessages.tabsClosed);
        }
        notifyTabCount();
        scheduleUpdate();
    }

    /** 关闭第 keyCode 个 Tab（从 0 开始） */
    public void closeTabAt(int keyCode) {
        if (tabStack.isEmpty() || keyCode < 0 || keyCode >= tabStack.size()) return;
        boolean isCurrentTab = keyCode == tabStack.topIndex();
        CustomWebView webViewToRemove = (CustomWebView) tabStack.remove(keyCode);
        if (isCurrentTab) {
            detachAndPause(webViewToRemove);
            if (!tabStack.isEmpty()) {
                attachView(getCurrentWebView());
                updateHomeVisibility(((CustomWebView) tabStack.peek()).getUrl());
            }
        }
        webViewToRemove.release();
        if (tabStack.isEmpty()) addHomeTab(false);
        notifyTabCount();
        scheduleUpdate();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        scheduleUpdate();
        if (webViewCallback != null) webViewCallback.onReceivedError(webView, errorCode, description, failingUrl);
    }

    /** 关闭指定 Tab，createNewTab 为 true 时再新建一个首页 Tab */
    public void closeTab(CustomWebView webView, boolean createNewTab) {
        if (tabStack.isEmpty() || webView == null) return;
        boolean isCurrentTab = webView.equals(getTopWebView(createNewTab));
        int indexOfTab = tabStack.indexOf(webView);
        if (indexOfTab < 0 || indexOfTab >= tabStack.size()) {
            boolean isTraceless = TabIdProvider.getInstance().isTraceless();
            for (int i = 0; i < tabStack.size(); i++) {
                if (((CustomWebView) tabStack.get(i)).isTracelessMode() == isTraceless) { indexOfTab = i; break; }
            }
        }
        if (indexOfTab == -1) return;
        tabStack.remove(indexOfTab);
        if (isCurrentTab) {
            CustomWebView topWebView = getTopWebView(false);
            if (topWebView != null) {
                detachAndPause(webView);
                attachView(topWebView);
                updateHomeVisibility(topWebView.getUrl());
            }
        }
        webView.release();
        if (createNewTab) {
            CustomWebView freshWebView = createTab(true);
            freshWebView.setNotHomepage(false);
            notifyTabCount();
            attachView(freshWebView);
        }
        notifyTabCount();
        scheduleUpdate();
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    public void setMessageCallback(ImageActionHandler.HitTestListener listener) {
        messageHandler.setListener(listener);
    }
    
    @Override
    public void onPageFinished(WebView webView, String url) {
        scheduleUpdate();
        if (webViewCallback != null) webViewCallback.onPageFinished(webView, url);
    }

    /**
     * 切换到指定标签
     */
    public void selectTab(CustomWebView webView) {
        if (tabStack.isEmpty() || webView == null) return;
        detachAndPause((CustomWebView) tabStack.peek());
        int indexOfTab = tabStack.indexOf(webView);
        if (indexOfTab < 0 || indexOfTab >= tabStack.size()) {
            boolean isTraceless = TabIdProvider.getInstance().isTraceless();
            for (int i = 0; i < tabStack.size(); i++) {
                if (((CustomWebView) tabStack.get(i)).isTracelessMode() == isTraceless) { indexOfTab = i; break; }
            }
        }
        if (indexOfTab == -1) return;
        tabStack.moveToTop(indexOfTab);
        CustomWebView currWebView = (CustomWebView) tabStack.peek();
        attachView(currWebView);
        scheduleUpdate();
        if (webView.isTracelessMode()) tracelessWebView = currWebView;
        else normalWebView = currWebView;
    }

    public boolean canGoBackInTabs(){
        
        if (this.tabStack == null || this.tabStack.isEmpty()) { return false; }
        CustomWebView targetWebView = (CustomWebView) tabStack.peek();
        
        return !this.isCurrentHome() || targetWebView.canGoBack() || targetWebView.isCreateByWebSet();
    }

    public boolean canGoForward2(){

        if ((this.tabStack != null && !this.tabStack.isEmpty())){

            return ((CustomWebView) this.tabStack.peek()).canGoForward();
            
        }
        
        return false;
    }

    /**
     * 在当前标签打开首页
     */
    public void openHomePage(){
        
        openUrl("file:///android_asset/home/home_page.html",false);
    }

    /**
     * 停止当前标签的加载
     */
    public void stopCurrentLoading(){
        
        if (this.isCurrentHome()){ return; }
        
        if (!this.tabStack.isEmpty()){ ((CustomWebView) tabStack.peek()).stopLoading(); }
        
        scheduleUpdate();
    }

    /**
     * 清除所有标签的表单数据、缓存及网页存储
     */
    public void clearAllData() {
        // 1. 清理所有 WebView 的表单数据和缓存
        Iterator webIterator = tabStack.iterator();
        while (webIterator.hasNext()) {
            CustomWebView tab = (CustomWebView) webIterator.next();
            if (tab != null) {
                // 清除表单数据
                tab.clearFormData();
                // 清除网页缓存（true=清除磁盘缓存）
                tab.clearCache(true);
            }
        }
        // 2. 清除 JavaScript 存储 API 的数据
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * 统计普通与无痕标签数量
     */
    public void countTraceTabsInStack() {
        traceCounts[0] = 0;
        traceCounts[1] = 0;
        if (tabStack == null || tabStack.size() == 0) return;
        Iterator iterator = tabStack.iterator();
        while (iterator.hasNext()) {
            CustomWebView tab = (CustomWebView) iterator.next();
            if (tab.isTracelessMode()) traceCounts[1]++;
            else traceCounts[0]++;
        }
    }

    /**
     * 关闭所有标签
     */
    public void closeAllTabs() {
        if (tabStack.isEmpty()) { return; }
        
        normalWebView = null;
        tracelessWebView = null;

        Iterator iterator = this.tabStack.iterator();
        while (iterator.hasNext()) {
            CustomWebView targetWebView = (CustomWebView) iterator.next();
            targetWebView.release();
            iterator.remove();
        }
        
        addHomeTab(false);
        
        countTraceTabsInStack();
        
        if (!TabIdProvider.getInstance().isTraceless()) {
            
            if (this.traceCounts[0] == 0) {
                
                createTab(true,false);
            }
        }

        this.notifyTabCount();
        
        this.scheduleUpdate();
    }

    /**
     * 新建一个由网页打开的标签
     */
    public CustomWebView createTracelessTab() {
        CustomWebView targetWebView = getCurrentWebView();
        CustomWebView traceWebView = createTab(false);
        traceWebView.setCreateByWebSet(true);
        detachAndPause(targetWebView);
        attachView(traceWebView);
        notifyTabCount();
        scheduleUpdate();
        return traceWebView;
    }

    public boolean zoomIn(){
        
        if (this.isCurrentHome()){ return false; }
        
        ((CustomWebView) tabStack.peek()).zoomInPage();
        
        return true;
    }

    public boolean zoomOut(){
        
        if (this.isCurrentHome()){ return false; }
        
        ((CustomWebView) tabStack.peek()).zoomOutPage();
        
        return true;
    }



    public int getCurrentIndex(){
        
        return this.tabStack.isEmpty()? -1 : this.tabStack.topIndex();
    }

    public CustomWebView getCurrentWebView(){
        
        return this.tabStack.isEmpty()? null : (CustomWebView) this.tabStack.peek();
    }

    public CustomWebView getWebViewAt(int keyCode) {
        
        return (CustomWebView) tabStack.get(keyCode);
    }

    public int getTabCount() {
        
        return this.tabStack.size();
    }

    public int countTabsByMode(boolean isTraceless){
        
        int traceCount = 0;
        
        for (int i = 0; i < getTabCount(); i++) {
            
            if (getWebViewAt(i).isTracelessMode()) {
                
                traceCount++;
            }
        }
        
        return isTraceless ? traceCount : getTabCount() - traceCount;
    }

    public void goBackOrClose() {
        if (tabStack.isEmpty()) { return; }
        boolean canGoBack = ((CustomWebView) tabStack.peek()).canGoBack();
        if (canGoBack) {
            CustomWebView currWebView = (CustomWebView) tabStack.peek();
            WebBackForwardList historyList = currWebView.copyBackForwardList();
            if (currWebView.isNotHomepage()
                    && (historyList.getCurrentIndex() == 0
                    || historyList.getCurrentIndex() == 1)) {
                closeTabAt(getCurrentIndex());
            } else {
                currWebView.goBack();
            }
        } else if (((CustomWebView) tabStack.peek()).isCreateByWebSet()) {
            CustomWebView currWebView = (CustomWebView) tabStack.pop();
            detachAndPause(currWebView);
            attachView(getCurrentWebView());
            currWebView.release();
            notifyTabCount();
        }
        scheduleUpdate();
    }

    @Override
    public boolean onLongClick(View view) {
        WebView currentWebView = (CustomWebView) view;
        WebView.HitTestResult hitTestResult = currentWebView.getHitTestResult();
        if (hitTestResult.getExtra() == null) { return false; }
        if (AppConfig.debugMode) {
            AppConfig.log("TabDebugLog",
                    "WebView.HitTestResult.getType = " + hitTestResult.getType());
            AppConfig.log("TabDebugLog",
                    "WebView.HitTestResult.getExtra = " + hitTestResult.getExtra());
        }

        Message currMessage = messageHandler.obtainMessage();
        currMessage.what = hitTestResult.getType();
        currMessage.obj = hitTestResult;
        currMessage.setTarget(messageHandler);
        currentWebView.requestFocusNodeHref(currMessage);
        // 创建message，requestFocusNodeHref()执行后就会返回，利用ImageActionHandler处理。
        return true;
    }

    /** Toolbar 与 Tab 状态同步回调接口 */
    public interface TabListener {
        void onNavigationStateChanged(boolean canGoBackInTabs, boolean canGoForwardInTab);
        void onTabCountChanged(int tabCount);
    }

}
