/*
 * Checks BrowserDatabase's search history table: each query is saved the way
 * SearchFragment.submitSearch saves it and read back newest first. Searching a keyword again
 * updates its time and count, and single delete and full clear both work. A row inserted without a
 * time gets the current time in milliseconds. The search helper writes through the database API,
 * while timeAndNum reads the raw time and num columns back with SQL, so both sides of the table
 * are checked.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.browser.entity.SearchHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private BrowserDatabase db;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getInstance so the singleton is taken only after the app has been
        // reset for this test.
        DataTestSupport.freshApp();
        db = BrowserDatabase.getInstance();
    }

    /** As SearchFragment.submitSearch saves a query. */
    private void search(String query, long time) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.setTitle(query);
        item.setTime(time);
        item.setCount(1);
        db.insertSearchHistory(item);
    }

    private long[] timeAndNum(String keyword) {
        SQLiteDatabase sql = db.openDatabase();
        // The keyword is looked up in the url column, which is the column getSearchHistoryUrls
        // returns.
        Cursor c = sql.rawQuery("select time, num from search_history where url = ?", new String[]{keyword});
        try {
            // Fails the test when no row has that keyword, instead of reading from an empty
            // cursor.
            assertTrue(c.moveToFirst());
            return new long[]{c.getLong(0), c.getLong(1)};
        } finally {
            db.releaseCursor(c);
        }
    }

    @Test
    public void queriesAreSavedWithTheirTimeListedNewestFirstDeletedAndCleared() {
        search("kotlin", 1000L);
        search("java", 2000L);
        search("android", 3000L);
        // Newest first by time: android 3000, java 2000, kotlin 1000.
        assertEquals(Arrays.asList("android", "java", "kotlin"), db.getSearchHistoryUrls());
        assertEquals(1000L, timeAndNum("kotlin")[0]);

        // Searching a keyword again moves it to the front and counts it.
        search("kotlin", 4000L);
        // The repeat at 4000 is now the newest time, so kotlin moves ahead of android at 3000.
        assertEquals(Arrays.asList("kotlin", "android", "java"), db.getSearchHistoryUrls());
        assertEquals(4000L, timeAndNum("kotlin")[0]);
        assertEquals(2L, timeAndNum("kotlin")[1]);

        db.deleteSearchHistory("android");
        assertEquals(Arrays.asList("kotlin", "java"), db.getSearchHistoryUrls());

        db.clearSearchHistory();
        assertEquals(Collections.emptyList(), db.getSearchHistoryUrls());
    }

    @Test
    public void aRowWithoutATimeGetsTheCurrentTimeInMilliseconds() {
        search("older", System.currentTimeMillis() - 60_000L);
        SQLiteDatabase sql = db.openDatabase();
        // A raw insert that leaves out time and num, so the column default has to supply the time.
        sql.execSQL("insert into search_history (title, url) values ('newer', 'newer')");
        db.releaseCursor(null);

        // "older" is one minute in the past, so a default of the current time puts "newer" first.
        assertEquals(Arrays.asList("newer", "older"), db.getSearchHistoryUrls());
        // A 10 second tolerance; a time stored in seconds would be off by about the whole epoch
        // value and fail.
        assertTrue(Math.abs(timeAndNum("newer")[0] - System.currentTimeMillis()) < 10_000L);
    }
}
