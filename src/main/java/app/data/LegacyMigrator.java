/*
 * Copies data from older storage formats into the current stores: bookmarks from the first-version
 * text files or from the bookmark table in browser.db, download ids kept as indexed preference
 * keys, history from the historyManager database or the user_history table in browser.db, and web
 * settings stored under old preference keys. Each public method first checks its own
 * prisario_restore_* flag in AppPreferences and returns at once if it is set. An insert that
 * returns false leaves the flag unset, so the next start tries again. Sources are emptied or
 * deleted only after their rows have been inserted.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import app.browser.AppPreferences;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import preference.PreferenceStore;
import util.AppConfig;
import util.CursorUtils;

/**
 * 用户数据迁移器：将旧版文件存储、browser.db 与旧 SharedPreferences 中的数据迁移到新的存储。
 *
 * <p>每项迁移完成后写入对应的 prisario_restore_* 标记，已标记的迁移不再执行。
 */
public abstract class LegacyMigrator {

    // ============================================================
    // 书签迁移
    // ============================================================
    public static void migrateBookmarks(Context context) {
        // The first-version text files take priority. browser.db is read only when those files are
        // missing or hold no complete title/URL pair.
        if (AppPreferences.getInstance().getBoolean("prisario_restore_bookmark", false)) {
            return;
        }

        LegacyBookmarkStore legacyBookmarkStore = new LegacyBookmarkStore(context);
        List<BookmarkItem> bookmarkItems = legacyBookmarkStore.readLegacyBookmarks();
        if (bookmarkItems == null || bookmarkItems.size() == 0) {
            // no bookmarks from the first version, check the second version's database
            if (context.getDatabasePath("browser.db").exists()) {
                SQLiteDatabase writableDatabase = null;
                Cursor localQuery = null;
                try {
                    // The browser.db handle comes from BrowserDatabase, and only the cursor is
                    // handed back through releaseCursor in finally. The handle is not closed here.
                    writableDatabase = BrowserDatabase.getInstance().openDatabase();
                    localQuery = writableDatabase.query("bookmark", null, null, null, null, null, null);
                    AppConfig.d("MigrateLog", "第二版书签存在:" + localQuery.getCount());
                    List<BookmarkItem> sBookmarkItems = new ArrayList<>();
                    if (localQuery.moveToFirst()) {
                        do {
                            BookmarkItem bookmarkItem = new BookmarkItem();
                            bookmarkItem.setTitle(localQuery.getString(localQuery.getColumnIndex("title")));
                            bookmarkItem.setUrl(localQuery.getString(localQuery.getColumnIndex("url")));
                            // The old sort column is copied unchanged as the bookmark type.
                            bookmarkItem.setType(localQuery.getInt(localQuery.getColumnIndex("sort")));
                            sBookmarkItems.add(bookmarkItem);
                        } while (localQuery.moveToNext());
                    }

                    // An empty bookmark table falls through to set the flag below, the same as a
                    // missing browser.db.
                    if (sBookmarkItems.size() != 0) {
                        if (BookmarkDatabase.getInstance().insertBookmarks(sBookmarkItems)) {
                            AppPreferences.getInstance().putBoolean2("prisario_restore_bookmark", true);
                            AppConfig.d("MigrateLog", "删除浏览记录");
                            // Rows are removed only after the insert has succeeded, so a failed
                            // insert leaves them in place for the next attempt.
                            writableDatabase.execSQL("delete from bookmark");
                        }
                        // If the insert fails, this returns without setting the flag.
                        return;
                    }

                } catch (SQLException ignored) {
                    // The current browser.db has no bookmark table: nothing to migrate, and the
                    // flag below is set so that later starts do not try again.
                } finally {
                    BrowserDatabase.getInstance().releaseCursor(localQuery);
                }
            }
            AppPreferences.getInstance().putBoolean2("prisario_restore_bookmark", true);
            return;
        }

        AppConfig.d("DBHelper", "第一版书签存在:" + bookmarkItems.size());
        try {
            // The first-version files store no order, so types are numbered by file position
            // starting at 1. Three bookmarks get types 1, 2 and 3.
            int type = 1;
            for (BookmarkItem bookmarkItem : bookmarkItems) {
                bookmarkItem.setType(type++);
            }
            // The flag is set and the legacy files are deleted only on a successful insert, so a
            // failed one is tried again on the next run.
            if (BookmarkDatabase.getInstance().insertBookmarks(bookmarkItems)) {
                AppPreferences.getInstance().putBoolean2("prisario_restore_bookmark", true);
                AppConfig.d("DBHelper", "删除第一版浏览记录");
                legacyBookmarkStore.deleteLegacyFiles();
            }
        } catch (SQLException ignored) {
        }
    }

    // ============================================================
    // 下载 ID 迁移
    // ============================================================
    public static void migrateDownloads() {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_download", false)) {
            return;
        }

        try {
            // Old download ids are stored as DownloadListSize plus the keys DownloadlistValue0
            // through DownloadlistValue(n-1).
            int count = AppPreferences.getInstance().getInt("DownloadListSize", 0);
            AppConfig.d("MigrateLog", "恢复下载文件Count = " + count);
            if (count > 0) {
                List<Long> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // A missing value key is copied as -1 instead of being skipped, so the list
                    // always has count entries.
                    long value = AppPreferences.getInstance().getLong("DownloadlistValue" + i, -1L);
                    list.add(value);
                }
                if (list.size() != 0) {
                    if (!BookmarkDatabase.getInstance().insertDownloadIds(list)) {
                        return;
                    }
                }
            }
            // This is reached when there are no old ids or after a successful insert. A false
            // insert has already returned above, and any exception skips this line, so both cases
            // are tried again on the next run.
            AppPreferences.getInstance().putBoolean2("prisario_restore_download", true);
        } catch (Exception ignored) {
        }
    }

    // ============================================================
    // 浏览历史迁移
    // ============================================================
    public static void migrateUserHistory(Context context) {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_user_history", false)) {
            return;
        }

        // Constructing the helper does not open or create the database file. The file's existence
        // is checked against its path before anything is opened.
        SQLiteOpenHelper dbHelper = new HistoryDbHelper(context);
        String table = null;
        // The first-version database takes priority when both files exist, and only one source is
        // read per run.
        if (context.getDatabasePath(dbHelper.getDatabaseName()).exists()) {
            AppConfig.d("MigrateLog", "第一版浏览记录存在");
            table = "history";
        } else if (context.getDatabasePath("browser.db").exists()) {
            AppConfig.d("MigrateLog", "第二版浏览记录存在");
            table = "user_history";
        }

        if (!TextUtils.isEmpty(table)) {
            SQLiteDatabase writableDatabase = null;
            Cursor localQuery = null;
            try {
                // The first-version file is opened through its own helper and closed in finally.
                // For browser.db, which is shared, only the cursor is released.
                writableDatabase = table.equals("history") ? dbHelper.getReadableDatabase()
                        : BrowserDatabase.getInstance().openDatabase();
                localQuery = writableDatabase.query(table, null, null, null, null, null, null);
                AppConfig.d("MigrateLog", "浏览记录总共:" + localQuery.getCount());
                List<UserHistoryItem> historyItems = new ArrayList<>();
                UserHistoryItem historyItem;
                if (localQuery.moveToFirst()) {
                    do {
                        historyItem = new UserHistoryItem();
                        historyItem.setTitle(localQuery.getString(localQuery.getColumnIndex("title")));
                        historyItem.setUrl(localQuery.getString(localQuery.getColumnIndex("url")));
                        historyItem.setTime(localQuery.getLong(localQuery.getColumnIndex("time")));
                        // Only some sources have a mark column. Where getColumnIndex returns -1,
                        // the visit count keeps its default.
                        int mark = localQuery.getColumnIndex("mark");
                        if (mark != -1) {
                            historyItem.setVisitCount(localQuery.getInt(mark));
                        }
                        historyItems.add(historyItem);
                    } while (localQuery.moveToNext());
                }

                if (historyItems.size() != 0) {
                    if (BookmarkDatabase.getInstance().insertHistoryBatch(historyItems)) {
                        AppPreferences.getInstance().putBoolean2("prisario_restore_user_history", true);
                        AppConfig.d("MigrateLog", "删除浏览记录");
                        // The first-version database file is deleted outright. browser.db is kept,
                        // and only its user_history rows are removed.
                        if (table.equals("history")) {
                            context.deleteDatabase(dbHelper.getDatabaseName());
                        } else {
                            writableDatabase.execSQL("delete from user_history");
                        }
                    }
                    // A failed insert returns without setting the flag. An empty table instead
                    // falls through to the flag below.
                    return;
                }

            } catch (SQLException ignored) {
            } finally {
                if (table.equals("history")) {
                    CursorUtils.closeQuietly(localQuery, writableDatabase);
                } else {
                    BrowserDatabase.getInstance().releaseCursor(localQuery);
                }
            }
        }
        // This line is also reached when no source file exists or when the query throws
        // SQLException, so those cases are not tried again.
        AppPreferences.getInstance().putBoolean2("prisario_restore_user_history", true);
    }

    // ============================================================
    // Web 设置迁移
    // ============================================================
    public static void migrateWebSettings() {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_web_setting", false)) {
            return;
        }

        // oldNames and newNames pair up by index. Indices 0 to 5 are ints, 6 to 14 are booleans
        // and 15 is the download directory string, matching the three branches of the loop below.
        String[] oldNames = {
                "prisario_web_view_agent", "text_size_change", "prisario_load_image_mode",
                "SearchEngine", "ClickScrollType", "Flash",
                "prisario_trace", "ResetTab", "restore_tab_private",
                "Window", "prisario_web_support_zoom", "Java",
                "PassWord", "prisario_flip_top_on_off",
                "Cookies", "download"
        };
        String[] oldNames1 = {"prisario_style", "prisario_night"};
        String[] newNames = {
                "prisario_web_view_agent", "prisario_text_size_change",
                "prisario_load_image_mode", "prisario_search_engine",
                "prisario_quick_page_flip_index",
                "prisario_web_flash", "prisario_no_trace_mode",
                "prisario_restore_trace_web", "prisario_restore_no_trace_web",
                "prisario_window_enable", "prisario_web_support_zoom",
                "prisario_js_enable", "prisario_save_password",
                "prisario_flip_top_on_off", "prisario_cookies_enable",
                "prisario_download_dir"
        };
        String[] newNames1 = {"prisario_style_index", "prisario_night_mode"};

        int i = 0;
        while (i < 16) {
            if (i <= 5) {
                // The int defaults are 100 for index 1 (text_size_change), 1 for index 5 (Flash)
                // and 0 for the others. Flash is stored as a boolean that is true only when the
                // old int equals 1.
                int defValue = i == 1 ? 100 : 0;
                if (i == 5) {
                    defValue = 1;
                }

                if (i == 5) {
                    PrefsManager.getInstance().putBoolean(newNames[i],
                            AppPreferences.getInstance().getInt(oldNames[i], defValue) == 1);
                } else {
                    PrefsManager.getInstance().putInt(newNames[i],
                            AppPreferences.getInstance().getInt(oldNames[i], defValue));
                }
            } else if (i <= 14) {
                // Boolean defaults are false for indices 6 to 9, except index 7 (ResetTab), which
                // defaults to true. Indices 10 to 14 default to true, so Java at index 11 becomes
                // prisario_js_enable = true when it was never set.
                boolean defValue = i >= 10;
                if (i == 7) {
                    defValue = true;
                }
                PrefsManager.getInstance().putBoolean(newNames[i],
                        AppPreferences.getInstance().getBoolean(oldNames[i], defValue));
            } else {
                // When the old key is absent, the download directory defaults to the standard
                // Downloads directory name.
                PrefsManager.getInstance().putString(newNames[i],
                        AppPreferences.getInstance().getString(oldNames[i], Environment.DIRECTORY_DOWNLOADS));
            }
            i++;
        }
        // Theme style and night mode are written to PreferenceStore rather than PrefsManager. The
        // style default is the pageIndex of the current theme.
        PreferenceStore.getInstance().putInt(newNames1[0],
                AppPreferences.getInstance().getInt(oldNames1[0], ThemeManager.getInstance().getStyle().pageIndex));
        PreferenceStore.getInstance().putBoolean(newNames1[1],
                AppPreferences.getInstance().getBoolean(oldNames1[1], false));
        // The flag is set without any condition, so this copy runs once even when none of the old
        // keys existed.
        AppPreferences.getInstance().putBoolean2("prisario_restore_web_setting", true);
    }
}
