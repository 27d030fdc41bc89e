/*
 * Single entry point of the gift wall. One shared instance holds the options, a GiftNotifier that
 * keeps the listeners, and a GiftDataSource built on that notifier. init does its setup only on
 * the first call: it copies the caller's options, stores the Application, passes the full-screen
 * and enabled flags on, re-registers the install listener and starts WallRequestManager. showGift
 * and openGift pick gifts from the data source, preload the next poster and then show or open the
 * gift; openGift ends by telling the notifier's listeners that the data changed.
 */
package appwall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;

import data.ClickCountUpdate;
import data.GiftDao;

import executor.BackgroundExecutor;

import filter.GiftFilter;

import notify.GiftNotifier;

import popup.GiftPopup;

import request.WallRequestManager;

import app.resources.ResourceIds;

import settings.WallSettings;

import util.AppContextHolder;
import util.PackageUtils;

import app.wall.AppInstalledListener;
import app.wall.GiftDataSource;
import app.wall.WallTracker;

import debug.DebugLog;

/**
 * 应用大礼包对外接口
 * 1、<b>初始化</b> AppWallManager.getInstance().init(Context,WallOptions)   重复调用不会再次初始化
 * 2、获取控制类配置 AppWallManager.getInstance().getOptions
 * 3、设置加载状态回调 AppWallManager.getInstance().addLoadListener(GiftStateCallback)
 * 4、查询当前条件是否有可用的礼包 AppWallManager.getInstance().hasGiftAvailable()
 * 5、展示礼包 AppWallManager.getInstance().showGift(Activity,Runnable)
 * 6、移除加载状态回调 AppWallManager.getInstance().removeLoadListener(GiftStateCallback)
 */
public class AppWallManager {
    /**
     * Set once under the class lock; volatile so the double-checked read in getInstance sees a
     * fully built object.
     */
    private static volatile AppWallManager instance;
    private final WallOptions options = new WallOptions();
    private final GiftNotifier adCache = new GiftNotifier();
    private final GiftDataSource giftLoader = new GiftDataSource(adCache);
    private boolean initialized;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public void addListener(GiftDataSource.DataChangeListener listener) {
        adCache.addDataChangeListener(listener);
    }

    public void addLoadListener(GiftDataSource.GiftStateCallback callback) {
        adCache.addStateCallback(callback);
    }

    public boolean hasGiftAvailable() {
        // Unlike showGift, this also requires the enabled option, and it queries with
        // GiftFilter(false) where showGift uses GiftFilter(true).
        return options.isEnabled() && giftLoader.queryGifts(new GiftFilter(false)) != null;
    }

    public void openGift(final GiftEntity entity) {
        // The count is raised in memory at once, while the database row is updated off the calling
        // thread through BackgroundExecutor.
        entity.setClickCount(entity.getClickCount() + 1);
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                GiftDao.getInstance().update(entity, new ClickCountUpdate());
            }
        });
        giftLoader.preloadNextGiftPoster(entity, false);
        Application application = AppContextHolder.getInstance().getApplication();
        // Without an Application no event is logged and nothing is opened, yet the listeners are
        // still notified below.
        if (application != null) {
            WallTracker.logEvent(application, entity.getPackageName(), entity.getTitle());
            if (!PackageUtils.openUrl(application, entity.getDownloadUrl())) {
                Toast.makeText(application, ResourceIds.giftOpenFailed, Toast.LENGTH_SHORT).show();
            }
        }
        adCache.notifyDataChanged();
    }

    public GiftDataSource getGiftLoader() {
        return giftLoader;
    }

    public GiftDataSource getGiftManager() {
        return getGiftLoader();
    }

    public int getGiftCount() {
        return giftLoader.getGiftCount();
    }

    public WallOptions getOptions() {
        return options;
    }

    public void init(Context context, WallOptions params) {
        // Later calls skip the whole setup and reach only the debug log, so params passed then are
        // ignored.
        if (!initialized) {
            initialized = true;
            Context application = context.getApplicationContext();
            if (application instanceof Application) {
                AppContextHolder.getInstance().setApplication((Application) application);
            }
            // With null params the WallOptions defaults stay: enabled, style 1, every other flag
            // off. copyFrom copies the values, so later changes to params are not seen here.
            if (params != null) {
                options.copyFrom(params);
            }
            WallSettings.setFullScreen(options.isFullScreen());
            giftLoader.setEnabled(options.isEnabled());
            // 先移除再注册安装监听
            AppContextHolder.getInstance().unregisterListener(AppInstalledListener.INSTANCE);
            AppContextHolder.getInstance().registerListener(AppInstalledListener.INSTANCE);
            WallRequestManager.getInstance().start(options);
        }
        if (DebugLog.isEnabled()) {
            Log.e("AppWallManager", "init");
        }
    }

    public boolean isLoading() {
        return giftLoader.isUpdating();
    }

    public void removeListener(GiftDataSource.DataChangeListener listener) {
        adCache.removeDataChangeListener(listener);
    }

    public void removeLoadListener(GiftDataSource.GiftStateCallback callback) {
        adCache.removeStateCallback(callback);
    }

    public boolean showGift(Activity source, Runnable closeListener) {
        GiftEntity openIndex = (GiftEntity) giftLoader.queryGifts(new GiftFilter(true));
        if (openIndex != null) {
            giftLoader.preloadNextGiftPoster(openIndex, true);
            GiftPopup.show(source, openIndex, closeListener);
            return true;
        }
        // With no gift the close listener runs at once, so a caller waiting on it goes on although
        // nothing was shown, and false is returned.
        if (closeListener != null) {
            closeListener.run();
        }
        return false;
    }

    public void startWallActivity(Context context) {
        // showAppWall forwards here; the 0 is passed to GiftActivity.start as is.
        GiftActivity.start(context, 0);
    }

    public void showAppWall(Activity activity) {
        startWallActivity(activity);
    }
}
