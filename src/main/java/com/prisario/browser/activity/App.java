/*
 * Application entry point that, on each process start, brings up the app's shared singletons in a
 * fixed order. It stores the application context, initialises settings and registers theme and
 * config listeners, then sets up lifecycle tracking, network timeouts and the cache, and runs data
 * migration. After that it rewrites per-launch preferences, counts launches and installs a locale
 * provider. It wires download notifications before resuming downloads, and initialises the app
 * wall last. The static initDefaults repeats the preference reset and releases the context holder,
 * while onConfigurationChanged reapplies the locale and rebuilds shortcuts.
 */
package com.prisario.browser.activity;

import android.app.PendingIntent;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import common.AppSettings;

import com.lb.library.AndroidUtil;

import appwall.AppWallManager;
import app.net.NetworkConfig;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.listeners.AppSettingsListener;
import app.listeners.BrowserConfigListener;
import app.listeners.ThemeStyleListener;

import app.settings.ThemeManager;

import util.AppConfig;
import util.AppContextHolder;
import app.util.LifecycleHolder;

import config.BrowserConfig;

import app.browser.ShortcutUtil;
import app.browser.AppPreferences;
import app.browser.DownloadPendingIntents;
import app.download.DownloadManager2;
import app.resids.DrawableIds;
import app.store.PrefsManager;
import app.data.MigrationRunner;

import app.locale.LocaleManager;
import app.locale.LocaleUtils;

import app.cache.CacheManager;

import app.http.FileNameUtils;

public class App extends MultiDexApplication {
    /**
     * Resets the same per-launch preferences as onCreate, then releases the context holder that
     * onCreate initialised.
     */
    public static void initDefaults() {
        resetSettings();
        AppContextHolder.getInstance().release();
    }

    private void initListeners() {
        // The style is loaded before refreshState runs. onCreate calls this method after
        // AppSettings.init, so the settings listener is added only after settings are initialised.
        ThemeManager.getInstance().loadStyle(new ThemeStyleListener());
        ThemeManager.getInstance().refreshState();
        BrowserConfig.getInstance().addListener(new BrowserConfigListener());
        AppSettings.getInstance().addListener(new AppSettingsListener());
    }

    private void initNotifications() {
        DownloadManager2.getInstance().setNotifyIcon(DrawableIds.notificationIcon);
        // The provider builds each PendingIntent on demand for a download id and reads the context
        // from AppContextHolder at call time; onCreate initialises that holder before reaching
        // this method.
        DownloadManager2.getInstance().setPendingIntentProvider(new DownloadManager2.PendingIntentProvider() {
            @Override
            public PendingIntent getOpenIntent(String id) {
                return DownloadPendingIntents.createContentIntent(AppContextHolder.getInstance().getContext(), id);
            }

            @Override
            public PendingIntent getContinueIntent(String id) {
                return DownloadPendingIntents.createRestoreIntent(AppContextHolder.getInstance().getContext(), id);
            }

            @Override
            public PendingIntent getCancelIntent(String id) {
                return DownloadPendingIntents.createPauseIntent(AppContextHolder.getInstance().getContext(), id);
            }
        });
        // Resuming comes last, after the icon and intent provider are set, so resumed tasks
        // already have both.
        DownloadManager2.getInstance().resumeTasks();
    }

    private void initNetwork() {
        NetworkConfig.Builder builder = new NetworkConfig.Builder();
        // Connect and read timeouts are 20000 ms, which is 20 seconds each; the built config goes
        // to FileNameUtils with a retry count of 2.
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        FileNameUtils.getInstance().init(this).setConfig(builder.build()).setRetryCount(2);
    }

    /**
     * Runs on every launch, so the full-screen flag always starts false and the sort order is
     * always set to -1; the user's notification setting is kept.
     */
    private static void resetSettings() {
        AppPreferences.getInstance().putBoolean2("prisario_is_full_sceen", false);
        PrefsManager.getInstance().setSortOrder(-1);
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleManager.updateConfiguration(this, newConfig);
        ShortcutUtil.createAppShortcuts(getApplicationContext());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Debug mode is forced off on every start.
        AppConfig.debugMode = false;
        AppContextHolder.getInstance().init(this);
        AppSettings.init(this);
        initListeners();
        LifecycleHolder.getInstance().init(this);
        AndroidUtil.init(this, 562127168);
        initNetwork();
        CacheManager.getInstance().init();
        // Migration runs before resetSettings, so the per-launch values are written after any
        // migrated data.
        MigrationRunner.migrate();
        resetSettings();
        // This is a launch counter: the stored value (0 if absent) plus one, so the first launch
        // stores 1 and the fifth stores 5.
        AppPreferences.getInstance().putInt3("key_open_app_count", AppPreferences.getInstance().getInt("key_open_app_count", 0) + 1);
        // Both provider methods are evaluated on each call, so a changed locale or English-switch
        // preference takes effect without re-registering.
        LocaleManager.setLocaleProvider(new LocaleManager.LocaleProvider() {
            @Override
            public Locale getLocale() {
                return LocaleUtils.getLocale(App.this);
            }

            @Override
            public boolean isSwitchEnglish() {
                return AppPreferences.getInstance().getSwitchEnglish();
            }
        });
        initNotifications();
        AppWallManager.getInstance().init(this, null);
    }
}
