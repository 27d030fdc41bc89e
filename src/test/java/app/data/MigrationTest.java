/*
 * Checks the one-time carry-over of data from the old storage formats. The sources are bookmark
 * title and URL files, old history and search history databases, and an old text size preference.
 * After one start the data is in the new stores and the old files and databases are gone. Later
 * starts migrate nothing, even if old data shows up again. start() runs the migration and then
 * waits for the background executor to drain, because part of the carry-over runs there.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.browser.AppPreferences;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import executor.BackgroundExecutor;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.freshApp();
        // BookmarkDatabase is a singleton as well, so it is cleared too, so as to open this test's
        // database.
        DataTestSupport.clear(BookmarkDatabase.class, "instance");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void legacyDataIsCarriedOverOnceAndNotAgainOnTheNextStart() throws Exception {
        // Old bookmarks are two files of lines: line n of the titles file belongs to line n of the
        // URLs file.
        writeLegacyBookmarks("Example\nKotlin\n", "https://example.com\nhttps://kotlinlang.org\n");
        writeLegacyRow(new HistoryDbHelper(context), "history", "https://news.example", "News", 5000L);
        writeLegacyRow(new SearchHistoryDbHelper(context), "searchHistory", "weather today", "weather today", 6000L);
        // Stored under the old key so the migration can copy it to the prefixed key.
        AppPreferences.getInstance().putInt3("text_size_change", 150);

        start();

        assertEquals(Arrays.asList("https://example.com", "https://kotlinlang.org"), bookmarkUrls());
        List<?> history = BookmarkDatabase.getInstance().getHistory();
        assertEquals(1, history.size());
        assertEquals("https://news.example", ((UserHistoryItem) history.get(0)).getUrl());
        assertEquals(5000L, ((UserHistoryItem) history.get(0)).getTime());
        assertEquals(Arrays.asList("weather today"), BrowserDatabase.getInstance().getSearchHistoryUrls());
        assertEquals(150, PrefsManager.getInstance().getInt("prisario_text_size_change", 0));
        // The old bookmark file and both old databases are removed once their data has been
        // carried over.
        assertFalse(new File(context.getFilesDir(), "bookmarks").exists());
        assertFalse(context.getDatabasePath("historyManager").exists());
        assertFalse(context.getDatabasePath("searchHistoryManager").exists());

        // Next start: old data showing up again is no longer migrated.
        writeLegacyBookmarks("Other\n", "https://other.example\n");
        AppPreferences.getInstance().putInt3("text_size_change", 120);
        start();

        // Bookmarks and the text size stay as the first start left them, so the second start
        // migrated nothing.
        assertEquals(Arrays.asList("https://example.com", "https://kotlinlang.org"), bookmarkUrls());
        assertEquals(150, PrefsManager.getInstance().getInt("prisario_text_size_change", 0));
    }

    @Test
    public void aFirstStartWithoutLegacyBookmarksIsNotRepeated() throws Exception {
        // The home page has already created the current browser.db, which has no bookmark table.
        BrowserDatabase.getInstance().getHomePages();
        // The first start sees that browser.db already exists. It migrates no bookmarks, yet still
        // counts as done.
        start();

        writeLegacyBookmarks("Other\n", "https://other.example\n");
        start();

        // Bookmarks that appear after that first start are not migrated on the next one.
        assertTrue(bookmarkUrls().isEmpty());
    }

    /** What App.onCreate does on each start, then the background work it starts. */
    private static void start() throws Exception {
        MigrationRunner.migrate();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        long deadline = System.currentTimeMillis() + 10_000L;
        // Waits until no task is running or queued, for at most 10 seconds. There is no failure on
        // timeout: the assertions that follow show whether the work finished.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Runs whatever the background work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> bookmarkUrls() {
        List<String> urls = new ArrayList<>();
        for (Object item : BookmarkDatabase.getInstance().getAllBookmarks()) {
            urls.add(((BookmarkItem) item).getUrl());
        }
        // Sorted in natural order so the comparison does not depend on the order the database
        // returns.
        urls.sort(null);
        return urls;
    }

    private void writeLegacyBookmarks(String titles, String urls) throws Exception {
        try (FileWriter t = new FileWriter(new File(context.getFilesDir(), "bookmarks"));
             FileWriter u = new FileWriter(new File(context.getFilesDir(), "bookurl"))) {
            t.write(titles);
            u.write(urls);
        }
    }

    /**
     * Writes one row in the old layout through the app's old helper, which creates the table
     * first.
     */
    private static void writeLegacyRow(SQLiteOpenHelper helper, String table, String url, String title, long time) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", time);
        // The old table has a num column, which is filled in too.
        values.put("num", 1);
        db.insert(table, null, values);
        // Closed so that the migration can open the database again and delete its file.
        helper.close();
    }
}
