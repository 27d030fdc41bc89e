/*
 * Builds a small bookmark tree and two history visits in a fresh BookmarkDatabase, writes them to
 * a backup file with BackupUtils, empties the store, and restores from that file. The helpers
 * folder, bookmark and one insert rows and read them back by URL. Because one insists that each
 * URL matches exactly one row, every folder gets a URL made from its title. After the restore,
 * parent links are compared through the restored rows' own ids rather than the ids from before.
 */
package app.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.store.BookmarkDatabase;
import app.store.StoreTestSupport;

/**
 * Backup of bookmarks and history to a file in the backup folder and restore from it, as the
 * backup dialog and settings screen run them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {

    private BookmarkDatabase db;

    @Before
    public void setUp() throws Exception {
        db = StoreTestSupport.freshBookmarkDatabase();
    }

    /**
     * Inserts a folder under parent, or at the top (parent id -1, level 0) when parent is null,
     * one level deeper than its parent. It returns the stored row, so the caller holds the id the
     * database gave it.
     */
    private BookmarkItem folder(String title, BookmarkItem parent) {
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle(title);
        folder.setUrl("folder-" + title);
        folder.setPosition(1);
        folder.setParentId(parent == null ? -1 : parent.getId());
        folder.setFolderLevel(parent == null ? 0 : parent.getFolderLevel() + 1);
        folder.setUpdateTime(11);
        db.insertBookmarkUnique(folder);
        return one(folder.getUrl());
    }

    /**
     * Inserts a plain bookmark with create and update time 22; without a parent, the parent id and
     * level are left as BookmarkItem sets them.
     */
    private void bookmark(String title, String url, BookmarkItem parent) {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setCreateTime(22);
        bookmark.setUpdateTime(22);
        if (parent != null) {
            bookmark.setParentId(parent.getId());
            bookmark.setFolderLevel(parent.getFolderLevel() + 1);
        }
        db.insertBookmark(bookmark);
    }

    /**
     * Looks up rows by URL and fails, with the URL as the message, unless exactly one row matches.
     */
    private BookmarkItem one(String url) {
        List<BookmarkItem> found = db.getBookmarksByUrl(url);
        assertEquals(url, 1, found.size());
        return found.get(0);
    }

    @Test
    public void restoreBringsBackTheBookmarksTreeAndHistoryThatBackupWrote() {
        // folders A and B at the top, C inside A; then A is moved into B
        BookmarkItem a = folder("A", null);
        BookmarkItem b = folder("B", null);
        BookmarkItem c = folder("C", a);
        // Moving A under B makes it level 1, and updateFolderLevels is then run on A so that its
        // subfolder C goes from level 1 to 2 (B 0, A 1, C 2), as checked after restore.
        a.setParentId(b.getId());
        a.setFolderLevel(1);
        db.updateBookmark(a);
        db.updateFolderLevels(a);
        bookmark("in C", "https://in-c.example/", c);
        bookmark("top", "https://top.example/", null);
        BookmarkItem top = one("https://top.example/");
        top.setCreateTime(33); // opened later
        // Only the create time changes after insertion, so restore must keep the stored 33 rather
        // than the inserted 22, while the update time stays 22.
        db.updateBookmark(top);
        UserHistoryItem visit = UserHistoryItem.create("Top page", "https://top.example/");
        visit.setTime(500);
        db.insertHistoryEntry(visit);
        visit = UserHistoryItem.create("Other page", "https://other.example/");
        visit.setTime(400);
        db.insertHistoryEntry(visit);

        // The backup must report success, and findLatestBackup must find a file under
        // backupRootDir.
        assertTrue(BackupUtils.backupDatabase());
        File backup = BackupUtils.findLatestBackup();
        assertNotNull(backup);
        assertTrue(backup.getPath().startsWith(BackupUtils.backupRootDir));

        // everything goes, then comes back from the file
        db.deleteBookmarks(db.getChildren(-1));
        db.clearHistory();
        // Deleting the top-level children must leave no bookmark at all, so anything found
        // afterwards came from the file.
        assertTrue(db.getAllBookmarks().isEmpty());
        assertTrue(BackupUtils.restoreFromBackup(backup, null));

        // Each restored row is fetched again by URL so the tree is checked through the ids the
        // restore produced.
        BookmarkItem newB = one("folder-B");
        BookmarkItem newA = one("folder-A");
        BookmarkItem newC = one("folder-C");
        assertEquals(-1, newB.getParentId());
        assertEquals(newB.getId(), newA.getParentId());
        assertEquals(newA.getId(), newC.getParentId());
        assertEquals(2, newC.getFolderLevel());
        assertEquals(newC.getId(), one("https://in-c.example/").getParentId());
        assertEquals(-1, one("https://top.example/").getParentId());

        // The first top-level entry of type 0 must be the plain bookmark, with both of its times
        // carried over.
        BookmarkItem restoredTop = (BookmarkItem) db.getBookmarksByParentAndType(-1, 0).get(0);
        assertEquals("top", restoredTop.getTitle());
        assertEquals(33, restoredTop.getCreateTime());
        assertEquals(22, restoredTop.getUpdateTime());

        // History comes back newest first (the visit at 500 before the one at 400), each with the
        // visit count asserted for it.
        List<UserHistoryItem> history = db.getHistory();
        assertEquals(2, history.size());
        assertEquals("https://top.example/", history.get(0).getUrl());
        assertEquals("Top page", history.get(0).getTitle());
        assertEquals(500, history.get(0).getTime());
        assertEquals(1, history.get(0).getVisitCount());
        assertEquals(0, history.get(1).getVisitCount());
    }
}
