/*
 * Checks how BookmarkDatabase keeps browsing history: visits are listed newest first with one row
 * per url, and rows are deleted singly, in groups or all at once. getVisitCount on a history row
 * reads 1 when its url is bookmarked and 0 when not. Starring and unstarring a row through
 * insertHistory and deleteHistory add and remove the bookmark and update that mark. The last test
 * counts page opens through recordVisit on SuggestionCache entries.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import browser.SuggestionCache;

/**
 * Browsing history through BookmarkDatabase on a real web_view_lib.db, as the web layer records
 * it and the history screen lists, stars and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseHistoryTest {

    private BookmarkDatabase db;

    @Before
    public void setUp() throws Exception {
        db = StoreTestSupport.freshBookmarkDatabase();
        // SuggestionCache is a singleton that outlives the database reset, so its open counts are
        // cleared here for countsTheOpensOfAPage.
        SuggestionCache.getInstance().clear();
    }

    private void visit(String title, String url, long time) {
        UserHistoryItem item = UserHistoryItem.create(title, url);
        // The explicit time decides the order of the list, e.g. 300 before 200 before 100.
        item.setTime(time);
        db.insertHistoryEntry(item);
    }

    private List<UserHistoryItem> history() {
        return db.getHistory();
    }

    private static List<String> urls(List<UserHistoryItem> items) {
        List<String> urls = new ArrayList<>();
        for (UserHistoryItem item : items) {
            urls.add(item.getUrl());
        }
        return urls;
    }

    @Test
    public void listsVisitsNewestFirstAndARevisitMovesToTheTop() {
        visit("One", "https://one.example/", 100);
        visit("Two", "https://two.example/", 200);
        visit("Three", "https://three.example/", 300);
        assertEquals(Arrays.asList("https://three.example/", "https://two.example/", "https://one.example/"),
                urls(history()));
        assertEquals("Three", history().get(0).getTitle());

        // Visiting a known url again replaces its row instead of adding one: three rows remain,
        // and the top one has the new title and time 400.
        visit("One again", "https://one.example/", 400);
        List<UserHistoryItem> items = history();
        assertEquals(3, items.size());
        assertEquals("https://one.example/", items.get(0).getUrl());
        assertEquals("One again", items.get(0).getTitle());
        assertEquals(400, items.get(0).getTime());
    }

    @Test
    public void deletesOneSeveralAndAll() {
        visit("One", "https://one.example/", 100);
        visit("Two", "https://two.example/", 200);
        visit("Three", "https://three.example/", 300);
        visit("Four", "https://four.example/", 400);

        // Removes the newest row, "four", by passing the item read from the list.
        db.deleteHistoryItem(history().get(0));
        assertEquals(Arrays.asList("https://three.example/", "https://two.example/", "https://one.example/"),
                urls(history()));

        List<UserHistoryItem> items = history();
        // Indexes 0 and 2 are "three" and "one", leaving only "two".
        db.deleteHistoryItems(Arrays.asList(items.get(0), items.get(2)));
        assertEquals(Arrays.asList("https://two.example/"), urls(history()));

        visit("Five", "https://five.example/", 500);
        // clearHistory removes every row, including the one just added.
        db.clearHistory();
        assertTrue(history().isEmpty());
    }

    @Test
    public void aHistoryRowCarriesTheBookmarkMark() {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle("Marked");
        bookmark.setUrl("https://marked.example/");
        db.insertBookmark(bookmark);
        visit("Marked", "https://marked.example/", 100);
        visit("Plain", "https://plain.example/", 200);
        // get(0) is "Plain" (time 200) and get(1) is "Marked" (time 100). "Marked" was bookmarked
        // before its visit, so the marks are 0 and 1.
        assertEquals(0, history().get(0).getVisitCount());
        assertEquals(1, history().get(1).getVisitCount());

        // starring a history row (HistoryFragment) bookmarks it and marks the row
        db.insertHistory(history().get(0));
        assertEquals(1, history().get(0).getVisitCount());
        assertEquals("Plain", ((BookmarkItem) db.getBookmarksByUrl("https://plain.example/").get(0)).getTitle());

        // unstarring removes the bookmark, keeps the row and clears its mark
        db.deleteHistory(Arrays.asList(history().get(0)));
        assertTrue(db.getBookmarksByUrl("https://plain.example/").isEmpty());
        assertEquals(0, history().get(0).getVisitCount());

        // Deleting the bookmark by url clears the mark on the "Marked" row without removing the
        // row, so two rows remain.
        db.deleteBookmarkByUrl("https://marked.example/");
        assertEquals(0, history().get(1).getVisitCount());
        assertEquals(2, history().size());
    }

    @Test
    public void countsTheOpensOfAPage() {
        // get hands back the cached entry for a url, and recordVisit on it raises its open count.
        // Two calls give 2, and a url never recorded reads 0.
        db.recordVisit(SuggestionCache.getInstance().get("https://often.example/"));
        db.recordVisit(SuggestionCache.getInstance().get("https://often.example/"));
        db.recordVisit(SuggestionCache.getInstance().get("https://once.example/"));
        assertEquals(2, SuggestionCache.getInstance().get("https://often.example/").getOpenCount());
        assertEquals(1, SuggestionCache.getInstance().get("https://once.example/").getOpenCount());
        assertEquals(0, SuggestionCache.getInstance().get("https://never.example/").getOpenCount());
    }
}
