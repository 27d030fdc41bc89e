/*
 * Runs start-up upgrade work based on the version code stored in AppPreferences, with 581 as the
 * current code. It moves the legacy download ids first, lets DownloadUpgradeHandler react to the
 * version change, and applies the fixes for versions crossing 360 and 370. It then hands the
 * remaining legacy migrations to a task built with TaskBuilder, unless all four restore flags are
 * already set. Once that task has been started, the stored code is written as 581.
 */
package app.data;

import app.browser.AppPreferences;
import app.download2.DownloadUpgradeHandler;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import config.BrowserConfig;
import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;
import util.AppConfig;
import util.AppContextHolder;

/**
 * 用户数据迁移调度器。
 *
 * <p>按已保存的版本号执行升级修复，并在尚未完成时触发数据迁移。
 */
public abstract class MigrationRunner {

    /**
     * 读取已保存的版本号，执行升级修复与数据迁移（若尚未完成）。
     */
    public static void migrate() {
        // A missing version code reads as 0, which runMigration treats as a first launch.
        int i = AppPreferences.getInstance().getInt("prisario_version_code", 0);
        runMigration(i, 581);
    }

    /**
     * 按旧版本号做修复：低于 360 时重置锁屏窗口样式并修正快速翻页设置，
     * 低于 370 时更新皮肤路径与退出时清除缓存的设置。
     */
    private static void applyVersionFixes(int oldVersion, int newVersion) {
        // Each fix runs only when the stored version is below its threshold and the target is at
        // or above it. For example, going from 350 to 581 applies both fixes, while going from 365
        // to 581 applies only the 370 fix.
        if (oldVersion < 360 && newVersion >= 360) {
            if (AppPreferences.getInstance().getInt("LockWindowStyle", 0)
                    == 2) {
                AppPreferences.getInstance().putInt3("LockWindowStyle", 0);
            }
            migrateQuickPageFlip();
        }
        if (oldVersion < 370 && newVersion >= 370) {
            int style = ThemeManager.getInstance().getStyleIndex();
            // A style index at or past the end of imageNames leaves the skin path unchanged.
            if (style < ThemeManager.getInstance().getStyle().imageNames.length) {
                ThemeManager.getInstance().setSkinPath(
                        ThemeManager.getInstance().getStyle().assetBaseUrl
                                + ThemeManager.getInstance().getStyle().imageNames[style]);
            }
            // The existing value returned by getCache is carried over as the clear_cache_on_exit
            // setting.
            AppPreferences.getInstance().putBoolean2("clear_cache_on_exit",
                    AppPreferences.getInstance().getCache());
        }
    }

    /**
     * 主干流程：记录是否首次安装，依次执行升级处理、版本修复、数据迁移，最后写入新版本号。
     */
    private static void runMigration(int oldVersion, int newVersion) {
        ThemeManager.getInstance().firstLaunch = (oldVersion == 0);
        // The legacy download ids must be in the download table before the upgrade handler's
        // restore reads it; the later call in migrateDataIfNeeded then returns at once.
        LegacyMigrator.migrateDownloads();
        new DownloadUpgradeHandler().onVersionChanged(oldVersion, newVersion);
        applyVersionFixes(oldVersion, newVersion);
        migrateDataIfNeeded();
        // When the stored code already equals 581, the write is skipped because it would store the
        // same value.
        if (oldVersion == 581) {
            return;
        }
        AppPreferences.getInstance().putInt3("prisario_version_code", 581);
    }

    private static void migrateQuickPageFlip() {
        // Reconciles the enable flag with the flip index. With no stored index (-1), nothing
        // changes. When the flag is enabled, an index of 0 is replaced by the configured default
        // index. When it is disabled, a nonzero index turns the flag on.
        boolean enabled = PrefsManager.getInstance().getBoolean("prisario_quick_page_flip_enable",
                BrowserConfig.getInstance().getDefaults().quickPageFlipEnabled);
        int index = PrefsManager.getInstance().getInt("prisario_quick_page_flip_index", -1);
        if (index == -1) {
            return;
        }
        if (enabled) {
            if (index == 0) {
                PrefsManager.getInstance().putInt("prisario_quick_page_flip_index",
                        BrowserConfig.getInstance().getDefaults().quickPageFlipIndex);
            }
            return;
        }
        if (index != 0) {
            PrefsManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        }
    }

    private static void migrateDataIfNeeded() {
        // The migrations are skipped only when all four flags are set. If any one is missing, all
        // four migration methods run, and each returns at once when its own flag is set.
        if (AppPreferences.getInstance().getBoolean("prisario_restore_user_history", false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_bookmark",
                false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_web_setting",
                false)
                && AppPreferences.getInstance().getBoolean("prisario_restore_download",
                false)) {
            AppConfig.log("MigrateLog", "3.5.1版本数据迁移已完成，无需迁移。");
            return;
        }
        TaskBuilder.create(null).setTask(new TaskBody<Void, Void, Void>() {
            @Override
            public Void run(Void param, TaskContext taskContext, Void... params) {
                LegacyMigrator.migrateWebSettings();
                LegacyMigrator.migrateDownloads();
                // The Context comes from AppContextHolder because migrate receives no Context.
                LegacyMigrator.migrateUserHistory(AppContextHolder.getInstance().getContext());
                LegacyMigrator.migrateBookmarks(AppContextHolder.getInstance().getContext());
                AppConfig.log("MigrateLog", "3.5.1版本数据迁移已完成，无需迁移。");
                return null;
            }
        }).setCallback(new TaskCallback<Void, Void>() {
            @Override
            public void onResult(Void param, Void result) {
                // This runs after migrateWebSettings, which writes prisario_quick_page_flip_index
                // from the old ClickScrollType value.
                MigrationRunner.migrateQuickPageFlip();
            }
        }).execute(new Void[0]);
    }
}
