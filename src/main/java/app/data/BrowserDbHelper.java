/*
 * Creates and upgrades browser.db at schema version 5, which has search_history, home_page and
 * custom_skin tables. On first creation it copies rows from an older separate search-history
 * database and home-page items from HomePagePrefs. The fixed list of default sites is seeded only
 * when the prefs return null. Upgrades from older versions add the skin table and three more
 * default sites. BrowserDatabase constructs it and opens the database through it lazily.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import homepage.HomePageItem;
import util.AppConfig;
import util.CursorUtils;

public class BrowserDbHelper extends SQLiteOpenHelper {

    private Context context;

    BrowserDbHelper(Context context) {
        // A stored version below 5 triggers onUpgrade, whose branches cover versions up to 4.
        super(context, "browser.db", null, 5);
        this.context = context;
    }

    private void insertDefaultSites(SQLiteDatabase db) {
        String[][] defaultSites = new String[][]{
                {"Google",    "https://www.google.com"},
                {"Gmail",     "https://www.google.com/gmail"},
                {"Amazon",    "https://www.amazon.com"},
                {"YouTube",   "https://www.youtube.com"},
                {"Facebook",  "https://www.facebook.com"},
                {"Instagram", "https://www.instagram.com"},
                {"X",         "https://x.com"},
                {"Wikipedia", "https://www.wikipedia.org"},
                {"Yahoo",     "https://www.yahoo.com/"},
                {"Booking",   "https://www.booking.com"},
                {"CNN",       "https://edition.cnn.com"},
                {"BBC",       "https://www.bbc.com"},
                {"Fox News",  "https://www.foxnews.com"},
        };
        // Each site gets the next millisecond as its sort, starting at the current time, so the
        // sites keep list order under sort ascending. Example: the first site gets T and the
        // second gets T+1. The number goes into the SQL text, while title and url are bound.
        long sort = System.currentTimeMillis();
        for (String[] site : defaultSites) {
            // Insert or ignore skips any url already in the table.
            db.execSQL("insert or ignore into home_page ([title], [url], [sort]) values (?, ?, " + sort++ + ")", site);
        }
    }

    private void createSkinTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_skin(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "path TEXT UNIQUE NOT NULL)");
    }

    private void createHomePageTable(SQLiteDatabase db) {
        // url is unique and not null, and count and sort default to 0 when an insert leaves them
        // out.
        db.execSQL("CREATE TABLE IF NOT EXISTS home_page(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT," + "url TEXT UNIQUE NOT NULL, " +
                "count INTEGER default 0," +
                "sort LONG default 0," +
                "image_url TEXT)");
    }

    private void createSearchHistoryTable(SQLiteDatabase db) {
        // url holds the search keyword and is unique. time defaults to the current epoch seconds
        // from strftime times 1000, giving milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT," + "url TEXT UNIQUE NOT NULL, " +
                "time INTEGER default (strftime('%s', 'now') * 1000)," +
                "num INTEGER default 1)");
    }

    private boolean migrateHomePages(SQLiteDatabase db) {
        List<HomePageItem> homePages = HomePagePrefs.loadHomePages();
        // Only a null result counts as having no prefs data. An empty list returns true, which
        // skips the default sites.
        if (homePages == null) return false;
        // Sort values start at the current time and rise by one per item, keeping the saved order.
        // All four values are bound as strings.
        long sort = System.currentTimeMillis();
        for (HomePageItem item : homePages) {
            db.execSQL("insert or ignore into home_page ([title], [url], [count], [sort]) values (?, ?, ?, ?)",
                    new String[] {
                            item.getTitle(),
                            item.getUrl(),
                            String.valueOf(item.getCount()),
                            String.valueOf(sort++)
                    });
        }
        return true;
    }

    private void migrateLegacySearchHistory(SQLiteDatabase db) {
        SearchHistoryDbHelper dbHelper = new SearchHistoryDbHelper(context);
        // Nothing happens unless the legacy database file exists.
        if (!context.getDatabasePath(dbHelper.getDatabaseName()).exists()) return;
        if (AppConfig.debugMode) Log.e("DBHelper", "旧版搜索记录存在");
        SQLiteDatabase oldDatabase = null;
        Cursor cursor = null;
        try {
            oldDatabase = dbHelper.getReadableDatabase();
            cursor = oldDatabase.rawQuery("select title, url, time, num from searchHistory",
                    null);
            if (AppConfig.debugMode) Log.e("DBHelper", "旧版搜索记录总共：" + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    db.execSQL("insert or ignore into search_history ([title], [url], [time], [num]) values (?, ?, ?, ?)",
                            new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
                } while (cursor.moveToNext());
            }
            if (AppConfig.debugMode) Log.e("DBHelper", "删除旧版搜索记录");
            // The legacy file is deleted only after every row is copied. A SQLException skips the
            // deletion, and the finally block still closes the cursor and the old database.
            context.deleteDatabase(dbHelper.getDatabaseName());
        } catch (SQLException ignore) {
        } finally {
            CursorUtils.closeQuietly(cursor, oldDatabase);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables must exist before the migrations insert into them.
        createSearchHistoryTable(db);
        createHomePageTable(db);
        createSkinTable(db);
        // 旧版本的搜索记录迁移
        migrateLegacySearchHistory(db);
        // 旧版本常用网址迁移
        boolean hasHomePages = migrateHomePages(db);
        if (!hasHomePages) {
            insertDefaultSites(db);
        } else {
            // The prefs are cleared only after their items were copied into the table.
            HomePagePrefs.clearHomePages();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative, so an old version of 3 or lower runs both steps. The skin
        // table uses IF NOT EXISTS, so creating it again is harmless.
        if (oldVersion <= 3) {
            createSkinTable(db);
        }
        if (oldVersion <= 4) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                String[][] newSites = new String[][]{
                        {"CNN",      "https://edition.cnn.com"},
                        {"BBC",      "https://www.bbc.com"},
                        {"Fox News", "https://www.foxnews.com"},
                };
                long sort = System.currentTimeMillis();
                for (String[] site : newSites) {
                    values.clear();
                    values.put("title", site[0]);
                    values.put("url", site[1]);
                    values.put("sort", sort++);
                    // CONFLICT_IGNORE skips sites whose url is already stored, so a user's
                    // existing entry is kept. The transaction commits the three inserts together.
                    db.insertWithOnConflict("home_page", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

}
