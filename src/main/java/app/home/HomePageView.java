/*
 * Builds and drives the browser's home screen: a fold-out header above a grid of saved home-page
 * cards, and a toolbar with search, engine menu, action and tab buttons. The constructor inflates
 * the layout, wires the click, fold and card listeners, and starts the feed and theme. attach2 and
 * detach2 then add or remove the root view in the given container, and attach2 also loads the
 * cards from the database on a background task and hands them to the adapter. Url opening and tips
 * run through HomeMessageHandler as delayed messages, where each new request drops a pending one
 * with the same code. A resumed flag, set by onResume and cleared by onPause, decides whether the
 * tips may show.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.browser.ui.AppState;
import app.browser.ui.ContentHeightAdjuster;
import app.data.BrowserDatabase;
import app.dialog2.SearchEngineMenu;
import app.list.HomeCardAdapter;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.PrefsManager;

import appwall.AppWallManager;

import common.AppSettings;

import com.android.ijoysoftlib.view.TopFoldLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.TabManagerActivity;
import com.prisario.browser.util.CatchExceptionLayoutManager;

import config.BrowserConfig;

import drag.ItemDragCallback;

import event.CitySearchEvent;

import model.CityRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import homepage.HomePageItem;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.HolderListener;

import app.tabmode.TabIdProvider;

import task.TaskRunner;

import util.AppConfig;
import weather.WeatherRequests;
import app.util.DelayedExecutor;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, fold-height and card listener, so every callback below reads and changes
 * this object's fields directly.
 */
public class HomePageView implements
        View.OnClickListener,
        TopFoldLayout.OnFoldHeightChangeListener,
        HolderListener {

    public final MainActivity activity;
    private final ViewGroup container;
    private final View rootView;
    private final TopFoldLayout foldLayout;
    private final View toolbarView;
    private final AppCompatImageView menuButton;
    private final TextView searchView;
    private final AppCompatImageView actionButton;
    private final AppCompatImageView tabIcon;
    private final TextView tabCountView;
    private final RecyclerView recyclerView;
    public HomeCardAdapter adapter;
    private View footerView;
    private CatchExceptionLayoutManager layoutManager;
    private final View giftView;
    private final ContentHeightAdjuster feedHelper;
    /**
     * True between enableTips and disableTips; showOnboarding shows tips only while this is set
     * and the root view sits in a container.
     */
    private boolean resumed;
    /**
     * Card waiting for an image; commitPendingItem stores the url, saves the card and clears this
     * field, and does nothing while it is null.
     */
    public HomePageItem pendingItem;
    /**
     * Text for searchWithKeyword to open; an empty string means there is nothing to search, and
     * message 103 resets it to empty after loading.
     */
    public String keyword = "";
    public List items = new ArrayList<>();

    /**
     * The handler holds this view only through a weak reference, so delayed messages still in the
     * queue do not keep a discarded home page reachable.
     */
    private final HomeMessageHandler handler = new HomeMessageHandler(this);

    public HomePageView(MainActivity activity, ViewGroup container) {

        this.activity = activity;
        this.container = container;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent; the view enters the container only in attach2, whose parent
        // check depends on this.
        rootView = inflater.inflate(LayoutIds.homePage, null);

        foldLayout = rootView.findViewById(ViewIds.homeFoldLayout);
        foldLayout.setOnFoldHeightChangeListener(this);

        toolbarView = rootView.findViewById(ViewIds.homeToolbar);

        menuButton = rootView.findViewById(ViewIds.homeMenuButton);
        menuButton.setOnClickListener(this);

        searchView = rootView.findViewById(ViewIds.homeSearchText);
        searchView.setOnClickListener(this);

        actionButton = rootView.findViewById(ViewIds.homeActionButton);
        actionButton.setOnClickListener(this);

        rootView.findViewById(ViewIds.homeTabButton).setOnClickListener(this);

        tabIcon = rootView.findViewById(ViewIds.homeTabIcon);
        tabCountView = rootView.findViewById(ViewIds.homeTabCount);

        menuButton.setOnClickListener(this);
        tintMenuButton();

        recyclerView = rootView.findViewById(ViewIds.homeRecyclerView);
        adapter = new HomeCardAdapter(activity);
        adapter.setListener(this);
        // Reserves one header position and one footer position around the cards in the adapter.
        adapter.setHeaderAndFooterCount(1, 1);
        // Sets view mode 1 on the adapter before it is given to the list below.
        setupAdapter();

        setupLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Lets cards be reordered by dragging; ItemDragCallback works on the same adapter that the
        // list shows.
        new ItemTouchHelper(
                new ItemDragCallback(adapter)
        ).attachToRecyclerView(recyclerView);

        footerView = rootView.findViewById(ViewIds.homeFooter);

        // A single tap on the list goes to openLastItem, which toggles the last row when it is an
        // empty card.
        GestureDetector gestureDetector = new GestureDetector(
                recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        openLastItem();
                        return true;
                    }
                }
        );

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches are fed to the detector, and its result is returned, so a single tap is
                // consumed while other gestures pass on to the list.
                if (view instanceof RecyclerView) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });

        giftView = rootView.findViewById(ViewIds.homeGiftView);
        // The gift view is shown only in incognito mode; updateGiftVisibility repeats this same
        // check later.
        giftView.setVisibility(
                TabIdProvider.getInstance().isIncognito()
                        ? View.VISIBLE
                        : View.GONE
        );

        feedHelper = new ContentHeightAdjuster(activity, rootView);

        // feedHelper has to be set before these calls, because both use it and refreshTheme calls
        // it with no null check.
        initFeed();
        refreshTheme();
    }

    /**
     * Called from the background task in loadItemsAsync; the list is handed to the adapter through
     * DelayedExecutor, and the adapter field is read when the runnable runs, not when it is
     * posted.
     */
    private void postItems(final List items){
        DelayedExecutor.getInstance().post(new Runnable() {
            public void run() {
                BaseRecyclerAdapter adapter = HomePageView.this.adapter;
                if (adapter != null)
                adapter.setItems(items);
            }
        });
    }

    private void openLastItem(){
        // The holder is null when the last row is not laid out, so the instanceof check below also
        // covers that case.
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.adapter.getItemCount() - 1);
        if (holder instanceof HomeCardAdapter.EmptyCardHolder)
            ((HomeCardAdapter.EmptyCardHolder) holder).toggleVisibility();
    }

    private void initFeed(){
        applyFeedHeight();
        loadFeed();
    }

    public void searchWithKeyword(boolean isIncognito){
        // TextUtils.isEmpty is true for both null and "", so neither opens anything.
        if(!TextUtils.isEmpty(keyword)){
            loadUrlDelayed(isIncognito, keyword);
        }
    }

    /**
     * Switches incognito mode only when it differs, opens a new foreground tab, and then sends
     * code 100 after 100 ms. A second call within that window removes the first message, so only
     * the latest url is opened.
     */
    public void loadUrlDelayed(boolean isIncognito, final String url) {
        if(TabIdProvider.getInstance().isIncognito() != isIncognito){
            TabIdProvider.getInstance().setIncognito(isIncognito);
        }
        AppState.getInstance().createTab(false);
        activity.onTabCountChanged(-1);

        Message msg = this.handler.obtainMessage();
        msg.what = 100;
        msg.obj = url;
        handler.removeMessages(100);
        this.handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Shows a toast, creates a tab in the background, and queues code 103 after 100 ms, dropping
     * any pending 103 so only the latest url loads.
     */
    public void loadPageInTab(boolean isIncognito,String url) {
        ToastUtil.show(this.activity, StringRes.newTabOpened);

        AppState.getInstance().createTabInBackground(false, true);
        this.activity.onTabCountChanged(-1);
        Message msg = this.handler.obtainMessage();
        msg.what = 103;
        msg.obj = url;
        this.handler.removeMessages(103);
        this.handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Opens each url in its own new tab with the given incognito flag, then empties the caller's
     * list, so calling again with the same list opens nothing; an empty list changes nothing, not
     * even the incognito mode.
     */
    public void saveUrls(List<String> urls, boolean isIncognito) {
        if (ListUtils.size(urls) > 0) {
            if (TabIdProvider.getInstance().isIncognito() != isIncognito) {
                TabIdProvider.getInstance().setIncognito(isIncognito);
            }
            for (String url : urls) {
                AppState.getInstance().openUrlInNewTab(url, true, isIncognito);
            }
            urls.clear();
        }
    }


    /** The activity's pause: stops the feed and holds back the tips. */
    public void onPause() {
        pauseFeed();
        disableTips();
    }

    /** The activity's resume: resumes the feed and lets the tips show again. */
    public void onResume() {
        resumeFeed();
        enableTips();
    }

    public void pauseFeed() {
        if (feedHelper != null){
            feedHelper.onPaused();
        }
    }

    public void resumeFeed() {
        if (feedHelper != null){
            feedHelper.onResumed();
        }
    }

    /**
     * Message codes: 100 opens a url, 101 shows the add dialog, 102 shows tips,
     * 103 loads a url in a background tab.
     */
    public static class HomeMessageHandler extends Handler{
        /**
         * When the home page has been collected, get returns null and handleMessage drops every
         * message.
         */
        private final WeakReference activityRef;

        HomeMessageHandler(HomePageView homePageDisplay) {
            activityRef = new WeakReference(homePageDisplay);
        }

        public void handleMessage(Message msg){
            final HomePageView homePage = (HomePageView)this.activityRef.get();
            if (homePage != null){
                switch(msg.what){
                    case 100:
                        if (msg.obj instanceof String){
                            final String url = (String)msg.obj;
                            AppSettings.runChecked(homePage.activity, true, new Runnable() {
                                public void run() {

                                    homePage.activity.openUrl(url);
                                }
                            });
                        }
                        break;
                    case 101:
                        BrowserUtils2.showAddBookmarkDialog(homePage.activity, homePage);
                        break;
                    case 102:
                        homePage.showOnboarding();
                        break;
                    case 103:
                        // Loads the url in the current tab and then clears keyword, so a later
                        // searchWithKeyword has nothing left to repeat.
                        if (msg.obj instanceof String){
                            final String url = (String)msg.obj;
                            homePage.activity.runOnUiThread(new Thread(new Runnable() {
                                public void run() {

                                    homePage.activity.loadUrl(url, false);
                                    homePage.keyword = "";
                                }
                            }));
                        }
                }
            }

        }
    }

    public void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    public void tintMenuButton() {
        if (menuButton != null)
            SearchEngineMenu.updateEngineIcon(menuButton);
    }

    public void refreshTextSize() {
        // The stored size is a percentage: for example, 120 gives a scale of 1.2 and 100 gives
        // 1.0; the default comes from BrowserConfig.
        int currentSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
        float scale = currentSize / 100.0F;
        applyTextSize(scale);
    }



    /**
     * Only rows that are children of the list right now are rescaled; the method returns at once
     * when the list is missing or has no children.
     */
    public void applyTextSize(float textScale) {
        if (this.recyclerView == null || this.recyclerView.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
            View child = this.recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }

            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(child);
            // Each holder type has its own setTextScale, so the types are matched one by one;
            // holders of any other type keep their text size.
            if (holder instanceof HomeCardAdapter.TextCardHolder) {
                ((HomeCardAdapter.TextCardHolder)holder).setTextScale(textScale);
            } else if (holder instanceof HomeCardAdapter.WeatherCardHolder) {
                ((HomeCardAdapter.WeatherCardHolder)holder).setTextScale(textScale);
            } else if (holder instanceof HomeCardAdapter.SimpleTextHolder) {
                ((HomeCardAdapter.SimpleTextHolder)holder).setTextScale(textScale);
            } else if (holder instanceof HomeCardAdapter.TemperatureHolder) {
                ((HomeCardAdapter.TemperatureHolder)holder).setTextScale(textScale);
            }  else if (holder instanceof HomeCardAdapter.ItemCardHolder) {
                ((HomeCardAdapter.ItemCardHolder)holder).setTextScale(textScale);
            } else if (holder instanceof HomeCardAdapter.EmptyCardHolder) {
                ((HomeCardAdapter.EmptyCardHolder)holder).setTextScale(textScale);
            }

        }
    }

    public void applyTextColors() {

        // The toolbar drawable is tinted with SRC_IN, so its shape stays and only its color
        // follows night or day mode; the search text and action icon switch between color pairs in
        // the same way.
        Drawable base = ResourcesCompat.getDrawable(this.activity.getResources(), DrawableIds.homeToolbarBackground, this.activity.getTheme());
        if (base != null) {
            if (ThemeManager.getInstance().isNightMode()) base.setColorFilter(-14934234, PorterDuff.Mode.SRC_IN);
            else base.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        }
        this.toolbarView.setBackground(base);

        searchView.setTextColor(ThemeManager.getInstance().isNightMode() ? -11775396 : -5066062);

        int actionTint = 0;
        if (ThemeManager.getInstance().isNightMode()) actionTint = -11775396;
        else actionTint = -7829368;
        actionButton.setColorFilter(actionTint, PorterDuff.Mode.SRC_IN);


    }

    /**
     * Reached from enableTips and from message 102; the tips need both the resumed flag and an
     * attached root view.
     */
    public void showOnboarding() {
        if (this.resumed) {
            if (this.isAttached()) {
                AppSettings.showTips(this.activity);
            }
        }
    }

    /**
     * Queues code 102, which shows the tips, after delayMillis, and removes any pending 102 first
     * so that only the latest request fires.
     */
    public void scheduleRefresh(long delayMillis) {
        this.handler.removeMessages(102);
        this.handler.sendEmptyMessageDelayed(102, delayMillis);
    }

    @Override
    public void onHeaderClick() {
        SearchActivity.start(this.activity);
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, int position) {
        // Only type 3 rows, the cards that onItemClick opens by url, get the item menu, and only
        // then is the long press consumed.
        int type = adapter.getItemViewType(position);
        if (type == 3) {
            BrowserUtils2.showItemMenu(this,(HomeCardAdapter.ItemCardHolder) holder,position);
            return true;
        }
        return false;
    }


    @Override
    public void onItemClick(BaseViewHolder  holder, final int position) {
        // Type 1 opens a store listing for the package of the first weather gift, type 2 the app
        // wall, type 4 the add-bookmark dialog, and type 3 the card's url; other types do nothing.
        int type = adapter.getItemViewType(position);
        switch (type) {
            case 1:
                // The listing opens only when weatherGifts exists and has at least one entry.
                if (activity.weatherGifts != null && activity.weatherGifts.size() != 0) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ((GiftEntity) activity.weatherGifts.get(0)).getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                    activity.startActivity(goToMarket);
                }
                break;
            case 2:
                AppWallManager.getInstance().showAppWall(this.activity);
                break;
            case 4:
                AppSettings.runChecked(this.activity, true, new Runnable() {
                    public void run() {
                        BrowserUtils2.showAddBookmarkDialog(HomePageView.this.activity, HomePageView.this);
                    }
                });
                break;
            case 3:
                AppSettings.runChecked(this.activity, true, new Runnable() {
                    public void run() {
                        // The item is read inside the runnable, at the time runChecked runs it; a
                        // null item opens nothing.
                        HomePageItem item = (HomePageItem) HomePageView.this.adapter.getItem(position);
                        if (item != null) {
                            HomePageView.this.activity.openUrl(item.getUrl());
                        }
                    }
                });
        }
    }


    @Override
    public void onFoldHeightChanged(int offset, float ratio) {
        activity.setTopBarOffset(offset, ratio);
    }

    /**
     * Returns early when the view is already attached, so repeated calls neither add it twice nor
     * reload. Otherwise it reloads the cards and asks for the tips 100 ms later.
     */
    public void attach2() {
        AppConfig.debug("HomePageDiaplay", "attach()");

        if (this.rootView.getParent() != null) return;


        this.container.addView(this.rootView);
        this.loadItemsAsync();


        this.scheduleRefresh(100L);
    }

    public void detach2() {
        AppConfig.debug("HomePageDiaplay", "detach()");

        if (rootView.getParent() == null) return;


        // After removal, pending tips are cancelled so they cannot show on a detached page, and
        // tips already showing are hidden.
        container.removeView(this.rootView);

        handler.removeMessages(102);

        AppSettings.hideTips(true);
    }

    /**
     * Returns null when there is no adapter, otherwise the adapter's own list.
     */
    public List getItems() {
        if (this.adapter == null) {
            return null;
        } else {
            return this.adapter.getItems();
        }
    }

    /**
     * Enables the drawing cache only long enough to copy it, and returns the copy because the
     * cache is destroyed right after. It returns null when there is no list, or when the cache is
     * empty or recycled.
     */
    public Bitmap captureBitmap() {
        if (this.recyclerView == null) return null;

        this.recyclerView.setDrawingCacheEnabled(true);

        Bitmap cached = this.recyclerView.getDrawingCache();
        Bitmap clone = null;

        if (cached != null && !cached.isRecycled()) {
            clone = Bitmap.createBitmap(cached);
        }

        this.recyclerView.setDrawingCacheEnabled(false);
        this.recyclerView.destroyDrawingCache();

        return clone;
    }

    public void setupLayoutManager() {

        // One more column for the wide layout and one more in landscape
        int spanCount;

        if (BrowserUtils2.isWideLayout(activity)) {
            if (DisplayUtils.isLandscape(this.activity)) {
                spanCount = 6;
            } else {
                spanCount = 5;
            }
        } else if (DisplayUtils.isLandscape(this.activity)) {
            spanCount = 5;
        } else {
            spanCount = 4;
        }

        // Reuses an existing manager, so a later call (for example after rotation) only changes
        // the span count: 4 in phone portrait, 5 in landscape, and 5 or 6 in the wide layout.
        if (this.layoutManager == null) {
            this.layoutManager = new CatchExceptionLayoutManager(this.activity, spanCount);
        } else {
            this.layoutManager.setSpanCount(spanCount);
        }
        // Every position, whatever its type, fills exactly one span.
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    public void setupAdapter() {
        this.adapter.setViewMode(1);
    }

    /**
     * The fold height comes from the feed helper's measurement, and the activity's top bar is then
     * reset for the new fold.
     */
    public void applyFeedHeight() {
        if (feedHelper != null) {
            int height = feedHelper.adjustHeight();
            foldLayout.setFoldHeight(height);
            activity.resetTopBar();
        }
    }

    public void loadFeed() {
        if (feedHelper != null){
            feedHelper.onShown();
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == ViewIds.homeMenuButton) {
            SearchEngineMenu menu = new SearchEngineMenu(this.activity);
            menu.setIconView(this.menuButton);
            menu.show(v);

        } else if (viewId == ViewIds.homeActionButton) {
            BrowserUtils2.startToolbarAction(this.activity, 204, null);
        } else if (viewId == ViewIds.homeTabButton) {
            AppSettings.runChecked(this.activity, true, new Runnable() {
                public void run() {
                    TabManagerActivity.start(HomePageView.this.activity);
                }
            });
        } else if (viewId == ViewIds.homeSearchText) {
            SearchActivity.start(this.activity);
        }
    }

    public boolean isAttached() {
        return rootView.getParent() != null;
    }

    /**
     * Reads the cards on TaskRunner and passes them to postItems; attach2 calls this each time the
     * view is attached.
     */
    public void loadItemsAsync() {
        TaskRunner.execute(new Runnable() {
            public void run() {
                HomePageView.this.postItems(BrowserDatabase.getInstance().getHomePages());
            }
        });
    }

    public void notifyDataChanged() {
        RecyclerView.Adapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The steps run in order: set the image url, update the database row, refresh the adapter, and
     * then clear the field, so a second call does nothing.
     */
    public void commitPendingItem(String imageUrl) {
        if (pendingItem == null) return;


        pendingItem.setImageUrl(imageUrl);
        BrowserDatabase.getInstance().updateHomePage(pendingItem);


        adapter.updateItem(pendingItem);

        pendingItem = null;
    }
    public void updateGiftVisibility() {
        giftView.setVisibility(
                TabIdProvider.getInstance().isIncognito()
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    public void onHomeShown(){
    }

    public void destroyFeed() {
        if (feedHelper != null){
            feedHelper.onDestroyed();
        }
    }

    public void disableTips() {
        resumed = false;
    }

    /**
     * resumed is set before showOnboarding runs, because that method checks it.
     */
    public void enableTips() {
        resumed = true;
        showOnboarding();
    }

    /**
     * The weather of the device's place: with the location permission and a last known location,
     * the weather service's city search names the place ("lat,lng"), and onEvent(CitySearchEvent)
     * fetches and stores its forecast as the chosen city's. Without either, nothing happens.
     */
    public void refreshWeather() {
        if (!DeviceUtils.hasLocationPermission(activity)) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried; the first one with a last known location is used and
        // the loop stops. The isRegistered check is there because EventBus throws when the same
        // subscriber registers twice.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                WeatherRequests.searchCities(location.getLatitude() + "," + location.getLongitude());
                return;
            }
        }
    }

    /** The place found for the device's location: its forecast is fetched and stored with it. */
    @Subscribe
    public void onEvent(CitySearchEvent event) {
        // Unregisters at once, so this subscriber takes at most one result per refreshWeather
        // call; only the first city found is used.
        EventBus.getDefault().unregister(this);
        if (event.cities != null && !event.cities.isEmpty()) {
            WeatherRequests.fetchWeatherByLatLng((CityRecord) event.cities.get(0), true);
        }
    }

    public void setTabCount(int count) {
        // Does nothing when the tab count view is missing.
        if(this.tabCountView==null) return;
        this.tabCountView.setText(String.valueOf(count));
    }

    public void refreshTheme() {
        // The root view is themed first, then the feed, the tab icon and count tint, and the
        // toolbar colors; the adapter is notified last so that rows rebind with the new theme.
        ThemeManager.getInstance().applyTheme(rootView);
        feedHelper.applyTheme();

        // Night mode and day mode each use their own tint for the tab icon and tab count.
        int iconTint = ThemeManager.getInstance().isNightMode() ?
                0x80FFFFFF :
                0xFFFFFFFF;

        tabIcon.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        tabCountView.setTextColor(iconTint);

        this.applyTextColors();
        adapter.notifyDataSetChanged();
    }
}
