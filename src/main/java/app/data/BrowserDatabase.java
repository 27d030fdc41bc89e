/*
 * Gives the app one shared access point to the browser SQLite database, which holds search
 * history, home-page shortcuts and custom skin paths. Each public operation brackets its work with
 * openDatabase and a releaseCursor call in a finally block. openDatabase counts users and opens
 * the writable database for the first one. releaseCursor closes the given cursor and, once the
 * count is back to zero, the shared database too. SQL errors are swallowed, so reads fall back to
 * empty lists, count-returning updates to -1, and the other writes do nothing.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.browser.entity.SearchHistoryItem;

import homepage.HomePageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.AppContextHolder;
import util.CursorUtils;

public class BrowserDatabase {

    /**
     * Created lazily by getInstance with double-checked locking on the class.
     */
    private static BrowserDatabase instance;

    // Number of callers currently using the database; it is closed when this drops to zero.
    private AtomicInteger refCount = new AtomicInteger();
    /**
     * Set when refCount goes from 0 to 1 and closed by releaseCursor when it returns to 0; between
     * those points every caller gets this same handle.
     */
    private SQLiteDatabase database;
    private final BrowserDbHelper dbHelper;

    private BrowserDatabase() {
        // The helper is built from the application context; no database file is opened until
        // openDatabase runs.
        dbHelper = new BrowserDbHelper(AppContextHolder.getInstance().getContext());
    }

    public static BrowserDatabase getInstance() {
        if (instance == null) {
            synchronized (BrowserDatabase.class) {
                if (instance == null) {
                    instance = new BrowserDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * A null where clause removes every row of the table.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("search_history", null, null);
        } catch (Exception ignore) {
        } finally {
            // Null means there is no cursor to close, so this call only balances the count taken
            // by openDatabase.
            releaseCursor(null);
        }
    }

    /**
     * Must run exactly once per openDatabase call, even with no cursor, or the count drifts and
     * the database is closed too early or never. Example: two overlapping callers raise the count
     * to 2; the first release drops it to 1 and closes only its cursor, and the second drops it to
     * 0 and closes the database as well. Being synchronized, it cannot interleave with the open in
     * openDatabase.
     */
    public synchronized void releaseCursor(Cursor cursor) {
        if (refCount.decrementAndGet() == 0) {
            CursorUtils.closeQuietly(cursor, database);
        } else {
            CursorUtils.closeQuietly(cursor, null);
        }
    }

    /**
     * An empty or null path returns before the count is touched, so there is no release to
     * balance.
     */
    public void deleteCustomSkin(String path) {
        if (TextUtils.isEmpty(path)) return;
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("custom_skin", "path = ?", new String[]{path});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Rows are matched by id. A null item throws inside the try, and the exception is swallowed.
     */
    public void deleteHomePage(HomePageItem item) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("home_page", "_id = ?", new String[]{String.valueOf(item.getId())});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
    }

    public void deleteSearchHistory(String url) {
        if (TextUtils.isEmpty(url)) return;
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("search_history", "url = ?", new String[]{url});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
    }

    public void insertCustomSkin(String path) {
        if (TextUtils.isEmpty(path)) return;
        SQLiteDatabase db = openDatabase();
        try {
            // The path column is unique, so insert or replace re-adds an existing path instead of
            // failing.
            db.execSQL("insert or replace into custom_skin ([path]) values (?)", new String[]{path});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
    }

    public boolean insertHomePage(HomePageItem homePageItem) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("title", homePageItem.getTitle());
            values.put("url", homePageItem.getUrl());
            values.put("count", homePageItem.getCount());
            // Current time in milliseconds as sort, so under the sort-ascending order a new entry
            // comes after older entries with the same count.
            values.put("sort", System.currentTimeMillis());
            values.put("image_url", homePageItem.getImageUrl());
            long rs = db.insert("home_page", null, values);
            // insert reports -1 when the row is rejected, for instance when the url is already
            // stored, since that column is unique.
            if (-1 == rs) return false;
            // The id of the new row is read back as the highest _id and stored on the item for
            // later updates and deletes.
            cursor = db.rawQuery("select max(_id) from home_page", null);
            if (cursor != null && cursor.moveToFirst()) {
                homePageItem.setId(cursor.getInt(0));
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseCursor(cursor);
        }
    }

    public void insertSearchHistory(SearchHistoryItem item) {
        // The url column holds the search keyword, which callers give as the title.
        if (TextUtils.isEmpty(item.getTitle())) return;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("url", item.getTitle());
            values.put("time", item.getTime());
            values.put("num", item.getNum());
            // A repeated keyword fails the unique url constraint and insert returns -1. The
            // fallback then bumps num and refreshes time. Example: the first search for a word
            // stores the item's num, and each repeat adds 1 and moves the word to the top of the
            // time-ordered list.
            long rs = db.insert("search_history", null, values);
            if (-1 == rs) {
                String timeStr = String.valueOf(item.getTime());
                db.execSQL("UPDATE search_history set num = num + 1, time = ? where [url] = ?", new String[]{timeStr, item.getTitle()});
            }
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Only the first concurrent caller opens the database; the others reuse the open handle.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (refCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public List getCustomSkins() {
        ArrayList<String> skins = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from custom_skin", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The column is looked up by name, and a missing column skips the row rather
                    // than throwing.
                    int index = cursor.getColumnIndex("path");
                    if (index != -1) {
                        skins.add(cursor.getString(index));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {
        } finally {
            releaseCursor(cursor);
        }
        return skins;
    }

    public List getHomePages() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Most-used entries come first, and ties keep the order in which they were added, via
            // the increasing sort values.
            cursor = db.rawQuery("select [_id], [title], [url], [count], [sort], [image_url] from home_page order by [count] desc, [sort] asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                List<HomePageItem> homePages = new ArrayList<>(cursor.getCount());
                do {
                    HomePageItem item = new HomePageItem();
                    item.setId(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setUrl(cursor.getString(2));
                    item.setCount(cursor.getInt(3));
                    item.setSort(cursor.getLong(4));
                    item.setImageUrl(cursor.getString(5));
                    homePages.add(item);
                } while (cursor.moveToNext());
                return homePages;
            }
        } catch (Exception ignore) {
        } finally {
            releaseCursor(cursor);
        }
        // Reached when there are no rows or the query failed.
        return new ArrayList<>(0);
    }

    public List getSearchHistoryUrls() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Newest first, and among equal times the higher num first.
            cursor = db.rawQuery("select [url] from search_history order by [time] desc,[num] desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                List<String> urls = new ArrayList<>(cursor.getCount());
                do {
                    String value = cursor.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        urls.add(value);
                        // The list is capped at 100 non-empty keywords; rows past that are not
                        // read.
                        if (urls.size() >= 100) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());
                return urls;
            }
        } catch (Exception ignore) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    public int updateImageUrl(String url, String imageUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            // A null imageUrl is stored as an empty string. The method returns the number of rows
            // changed, or -1 on error.
            values.put("image_url", imageUrl == null ? "" : imageUrl);
            return db.update("home_page", values, "url = ?", new String[]{url});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
        return -1;
    }

    public int updateHomePage(HomePageItem item) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("url", item.getUrl());
            values.put("image_url", item.getImageUrl());
            // Only title, url and image_url change; count and sort stay as they are. The method
            // returns the number of rows changed, or -1 on error.
            return db.update("home_page", values, "_id = ?", new String[]{String.valueOf(item.getId())});
        } catch (Exception ignore) {
        } finally {
            releaseCursor(null);
        }
        return -1;
    }

    public void updateHomePageSort(List<HomePageItem> homePages) {
        SQLiteDatabase db = openDatabase();
        try {
            // All sort and count writes share one transaction. If any update throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every change in
            // the batch.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (HomePageItem item : homePages) {
                // One ContentValues is reused, so it is cleared before each item.
                values.clear();
                values.put("sort", item.getSort());
                values.put("count", item.getCount());
                db.update("home_page", values, "_id = ?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception ignore) {
        } finally {
            // This check also covers the case where beginTransaction itself threw and no
            // transaction is open.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

}
