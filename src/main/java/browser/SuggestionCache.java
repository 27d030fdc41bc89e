package browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.store.BookmarkDatabase;
import visit.WebVisit;

/**
 * The most visited pages, read from the most_visited table on first use and kept until clear().
 */
public class SuggestionCache {

    private static final SuggestionCache INSTANCE = new SuggestionCache();

    // url -> visit; null until loaded
    private Map<String, WebVisit> visits;

    public static SuggestionCache getInstance() {
        return INSTANCE;
    }

    /**
     * The stored visit of this url, or a new one with no opens yet.
     */
    public synchronized WebVisit get(String url) {
        if (visits == null) {
            visits = load();
        }
        WebVisit visit = visits.get(url);
        return visit != null ? visit : new WebVisit(url, null, 0);
    }

    /**
     * Drops the cached rows, so that the next get reads the table again.
     */
    public synchronized void clear() {
        visits = null;
    }

    private static Map<String, WebVisit> load() {
        Map<String, WebVisit> result = new HashMap<>();
        BookmarkDatabase database = BookmarkDatabase.getInstance();
        SQLiteDatabase db = database.openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [web_url], [web_title], [open_count] from most_visited", null);
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), new WebVisit(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } catch (Exception e) {
        } finally {
            database.releaseCursor(cursor);
        }
        return result;
    }
}
