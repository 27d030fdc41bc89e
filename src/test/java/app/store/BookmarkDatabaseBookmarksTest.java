/*
 * Exercises BookmarkDatabase's bookmark and folder operations on a freshly rebuilt instance for
 * each test: inserting with duplicate checks, listing by parent, editing, moving a folder tree,
 * reordering and deleting. Bookmarks and folders are the same BookmarkItem row. addFolder gives a
 * row position 1, and folders come back from getBookmarksByParentAndType with 1, plain bookmarks
 * with 0. A parent id of -1 is the root, and each child's folder level is its parent's plus one,
 * which the helpers set by hand.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weblib.ToastMessages;

/**
 * Bookmarks and folders through BookmarkDatabase on a real web_view_lib.db, as the bookmark
 * screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseBookmarksTest {

    private BookmarkDatabase db;

    @Before
    public void setUp() throws Exception {
        // Drops the singleton so each test starts on an empty database under this test's
        // application.
        db = StoreTestSupport.freshBookmarkDatabase();
    }

    /** A bookmark as BookmarkEditFragment saves it. */
    private int addBookmark(String title, String url, BookmarkItem folder) {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setUpdateTime(1000);
        bookmark.setCreateTime(1000);
        if (folder != null) {
            // Inside a folder the level is the folder's plus one, e.g. 1 for a bookmark in a root
            // folder.
            bookmark.setParentId(folder.getId());
            bookmark.setFolderLevel(folder.getFolderLevel() + 1);
        }
        // Returns insertBookmark's result, which the tests compare with ToastMessages.SUCCESS or
        // FAILED.
        return db.insertBookmark(bookmark);
    }

    /** A folder as BrowserDialogs / BookmarkNewFolderFragment make it; returns the stored row. */
    private BookmarkItem addFolder(String title, BookmarkItem parent, long time) {
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle(title);
        // The url is built from title and time so that byUrl finds exactly one stored row for this
        // folder.
        folder.setUrl(title + "-" + time);
        folder.setPosition(1);
        folder.setParentId(parent == null ? -1 : parent.getId());
        folder.setFolderLevel(parent == null ? 0 : parent.getFolderLevel() + 1);
        folder.setUpdateTime(time);
        assertEquals(ToastMessages.SUCCESS, db.insertBookmarkUnique(folder));
        // The row read back carries the stored id, which children and moves use as their parent
        // id.
        return byUrl(folder.getUrl());
    }

    /**
     * Fails unless exactly one row has the url.
     */
    private BookmarkItem byUrl(String url) {
        List<BookmarkItem> found = db.getBookmarksByUrl(url);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static List<String> titles(List<BookmarkItem> items) {
        List<String> titles = new ArrayList<>();
        for (BookmarkItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void addsBookmarksAndFoldersAndListsAFolderNewestFirst() {
        BookmarkItem news = addFolder("News", null, 5000);
        assertEquals(1, news.getPosition());
        assertEquals(-1, news.getParentId());
        // a second folder of the same name under the same parent is refused
        BookmarkItem twin = new BookmarkItem();
        twin.setTitle("News");
        twin.setUrl("other");
        twin.setPosition(1);
        // twin has the same title and position as News but another url, and insertBookmarkUnique
        // refuses it.
        assertEquals(ToastMessages.FAILED, db.insertBookmarkUnique(twin));

        assertEquals(ToastMessages.SUCCESS, addBookmark("A", "https://a.example/", news));
        assertEquals(ToastMessages.SUCCESS, addBookmark("B", "https://b.example/", news));
        assertEquals(ToastMessages.SUCCESS, addBookmark("Top", "https://top.example/", null));
        // the same address twice fails
        assertEquals(ToastMessages.FAILED, addBookmark("A again", "https://a.example/", null));

        // Both bookmarks carry time 1000, yet B, added after A, lists first. As plain bookmarks
        // they have position 0, and inside a root folder their level is 1.
        List<BookmarkItem> inNews = db.getBookmarksByParentAndType(news.getId(), 0);
        assertEquals(Arrays.asList("B", "A"), titles(inNews));
        assertEquals(0, inNews.get(0).getPosition());
        assertEquals(1, inNews.get(0).getFolderLevel());
        assertEquals(Arrays.asList("News"), titles(db.getBookmarksByParentAndType(-1, 1)));
        assertEquals(Arrays.asList("Top"), titles(db.getBookmarksByParentAndType(-1, 0)));
        // the folder's time set by the dialog comes back as its update (creation) time
        assertEquals(5000, ((BookmarkItem) db.getBookmarksByParentAndType(-1, 1).get(0)).getUpdateTime());
        assertEquals(2, db.countChildren(news.getId()));
        assertEquals(3, db.countRootBookmarks());

        BookmarkItem a = byUrl("https://a.example/");
        assertEquals("A", a.getTitle());
        assertEquals(news.getId(), a.getParentId());
        assertTrue(db.getBookmarksByUrl("https://none.example/").isEmpty());
    }

    @Test
    public void editsAndRenamesKeepingTheOpenTime() {
        addBookmark("Old", "https://old.example/", null);
        BookmarkItem item = byUrl("https://old.example/");
        item.setTitle("New");
        item.setUrl("https://new.example/");
        item.setCreateTime(7000); // opened: the list stamps the open time here
        db.updateBookmark(item);
        assertTrue(db.getBookmarksByUrl("https://old.example/").isEmpty());
        // getBookmarkById returns a list. The update matched the row by id, so the old url is gone
        // and the new title and create time 7000 are stored.
        BookmarkItem stored = (BookmarkItem) db.getBookmarkById(item.getId()).get(0);
        assertEquals("New", stored.getTitle());
        assertEquals(7000, stored.getCreateTime());

        BookmarkItem folder = addFolder("Work", null, 1);
        folder.setTitle("Office");
        db.updateBookmarkAndNotify(folder);
        assertEquals("Office", ((BookmarkItem) db.getBookmarkById(folder.getId()).get(0)).getTitle());
    }

    @Test
    public void movesAFolderIntoAnotherAndItsSubfoldersFollow() {
        BookmarkItem a = addFolder("A", null, 1);
        BookmarkItem a1 = addFolder("A1", a, 2);
        BookmarkItem b = addFolder("B", null, 3);
        addBookmark("in A1", "https://in-a1.example/", a1);

        // as BookmarkFolderTreeFragment moves it
        a.setParentId(b.getId());
        a.setFolderLevel(b.getFolderLevel() + 1);
        // The new parent is stored first. updateFolderLevels then works down from a, so A1 goes
        // from level 1 to 2.
        db.updateBookmark(a);
        db.updateFolderLevels(a);

        assertEquals(Arrays.asList("A"), titles(db.getBookmarksByParentAndType(b.getId(), 1)));
        assertEquals(1, ((BookmarkItem) db.getBookmarkById(a.getId()).get(0)).getFolderLevel());
        assertEquals(2, ((BookmarkItem) db.getBookmarkById(a1.getId()).get(0)).getFolderLevel());
        // collectFolders walks from the root depth first: B, then A inside it, then A1 inside A.
        assertEquals(Arrays.asList("B", "A", "A1"), titles(db.collectFolders(new ArrayList<>(), -1, null)));
        // the folder path the widget rebuilds: the folder, then its parents
        List<BookmarkItem> path = new ArrayList<>();
        // Starts from the row read back, so the path uses a's stored parent, B.
        db.collectFolderPath(path, (BookmarkItem) db.getBookmarkById(a.getId()).get(0));
        assertEquals(Arrays.asList("A", "B"), titles(path));

        List<BookmarkItem> leaves = new ArrayList<>();
        // collectLeafBookmarks searches B's whole subtree and returns the count, finding the one
        // bookmark two folders down in A1.
        assertEquals(1, db.collectLeafBookmarks(leaves, b.getId()));
        assertEquals("https://in-a1.example/", leaves.get(0).getUrl());
    }

    @Test
    public void reordersAsTheAdapterNumbersTheList() {
        addBookmark("1", "https://1.example/", null);
        addBookmark("2", "https://2.example/", null);
        addBookmark("3", "https://3.example/", null);
        List<BookmarkItem> items = db.getBookmarksByParentAndType(-1, 0);
        // With equal times, the latest added lists first.
        assertEquals(Arrays.asList("3", "2", "1"), titles(items));

        // dragging "1" to the top, then BookmarkAdapter numbers the rows
        items.add(0, items.remove(2));
        for (int i = 0; i < items.size(); i++) {
            // Gives the top row the highest number: for three rows "1" gets 3, "3" gets 2 and "2"
            // gets 1. The list read back follows those numbers from high to low.
            items.get(i).setType(items.size() - i);
        }
        db.updateBookmarkSort(items);
        assertEquals(Arrays.asList("1", "3", "2"), titles(db.getBookmarksByParentAndType(-1, 0)));
    }

    @Test
    public void deletesOneSeveralAndAFolderWithItsContents() {
        addBookmark("x", "https://x.example/", null);
        addBookmark("y", "https://y.example/", null);
        addBookmark("z", "https://z.example/", null);
        BookmarkItem folder = addFolder("F", null, 1);
        BookmarkItem sub = addFolder("G", folder, 2);
        addBookmark("in F", "https://in-f.example/", folder);
        addBookmark("in G", "https://in-g.example/", sub);

        db.deleteBookmark(byUrl("https://x.example/"));
        assertTrue(db.getBookmarksByUrl("https://x.example/").isEmpty());

        db.deleteBookmarks(Arrays.asList(byUrl("https://y.example/"), byUrl("https://z.example/")));
        assertTrue(db.getBookmarksByParentAndType(-1, 0).isEmpty());

        // Deleting folder F also removes its subfolder G and the bookmarks in both, leaving no
        // rows at all.
        db.deleteBookmarks(Arrays.asList(folder));
        assertTrue(db.getBookmarksByUrl("https://in-f.example/").isEmpty());
        assertTrue(db.getBookmarksByUrl("https://in-g.example/").isEmpty());
        assertTrue(db.getBookmarkById(sub.getId()).isEmpty());
        assertEquals(0, db.getAllBookmarks().size());
    }
}
