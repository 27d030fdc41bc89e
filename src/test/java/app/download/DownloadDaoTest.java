/*
 * Exercises DownloadDao's static calls over TaskDatabase. It covers saving one and many records,
 * refusing a tag already stored, the finished, unfinished and all queries with their orders,
 * sorting by a column name in either direction, update by tag, and a rename whose file is absent.
 * freshApp points AppContextHolder at the Robolectric application and clears TaskDatabase's
 * private static instance by reflection before each test. record builds fully filled records from
 * a few values, and names reduces results to file names for order checks.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lzy.okserver.model.ProgressExtra1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.db.TaskDatabase;
import app.model.DownloadRecord;
import util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    @Before
    public void freshApp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The cached instance is cleared so the next DAO call opens the database for this test's
        // application instead of reusing the previous test's instance.
        Field instance = TaskDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void finishedTasksComeBackSortedAsTheListSortsThem() {
        // Status 5 rows come back from the finished queries and the status 2 row from the
        // unfinished one.
        DownloadRecord b = record("t1", "b.txt", 5, 300L, 1000L);
        ProgressExtra1 extra = new ProgressExtra1("t1");
        extra.mMimeType = "text/plain";
        extra.isOpenedFile = 1;
        b.extra = extra;
        assertTrue(DownloadDao.saveTask(b));
        assertTrue(DownloadDao.saveTasks(Arrays.asList(
                record("t2", "A.txt", 5, 100L, 3000L),
                record("t3", "c.txt", 2, 200L, 2000L))));
        // A tag already stored is refused.
        assertFalse(DownloadDao.saveTask(record("t1", "d.txt", 5, 1L, 1L)));

        // Ascending by file name: "A.txt" sorts before "b.txt"; c.txt is unfinished and absent.
        List<DownloadRecord> byName = DownloadDao.queryFinishedSorted(true, "fileName");
        assertEquals(Arrays.asList("A.txt", "b.txt"), names(byName));
        assertEquals(Arrays.asList("b.txt", "A.txt"), names(DownloadDao.queryFinishedSorted(false, "fileName")));
        // Descending total size: b 300, then A 100.
        assertEquals(Arrays.asList("b.txt", "A.txt"), names(DownloadDao.queryFinishedSorted(false, "totalSize")));
        // Newest date first here: A 3000, then b 1000.
        assertEquals(Arrays.asList("A.txt", "b.txt"), names(DownloadDao.queryFinished(false)));
        assertEquals(Arrays.asList("c.txt"), names(DownloadDao.queryUnfinished(false)));
        // Ascending date here across all statuses: b 1000, c 2000, A 3000.
        assertEquals(Arrays.asList("b.txt", "c.txt", "A.txt"), names(DownloadDao.queryAll()));

        // Index 1 of the ascending name list is b.txt, the record saved with the extra.
        DownloadRecord read = byName.get(1);
        assertEquals("t1", read.tag);
        assertEquals("https://example.com/b.txt", read.url);
        assertEquals("/sdcard/Download/b.txt", read.filePath);
        assertEquals(300L, read.totalSize);
        // 150 is half of the 300 total, as record sets it.
        assertEquals(150L, read.downloadedSize);
        assertEquals(0.5f, read.progress, 0f);
        assertEquals(1000L, read.date);
        assertEquals("text/plain", ((ProgressExtra1) read.extra).mMimeType);
        assertEquals(1, ((ProgressExtra1) read.extra).isOpenedFile);
    }

    @Test
    public void updateByTagChangesThatRowOnly() {
        DownloadDao.saveTasks(Arrays.asList(record("t1", "a.txt", 2, 100L, 1000L), record("t2", "b.txt", 2, 100L, 2000L)));

        DownloadRecord changed = record("t1", "renamed.txt", 5, 100L, 1000L);
        // True only when a row with that tag exists; a tag with no row returns false and nothing
        // is added.
        assertTrue(DownloadDao.updateByTag(changed));
        assertFalse(DownloadDao.updateByTag(record("missing", "x.txt", 5, 1L, 1L)));

        List<DownloadRecord> all = DownloadDao.queryAll();
        assertEquals(Arrays.asList("renamed.txt", "b.txt"), names(all));
        assertEquals(5, all.get(0).status);
        assertEquals(2, all.get(1).status);
        // The renamed row now has status 5, so it is the only finished one.
        assertEquals(Arrays.asList("renamed.txt"), names(DownloadDao.queryFinished(true)));
    }

    @Test
    public void aRenameThatFailsKeepsTheStoredName() {
        DownloadRecord task = record("t1", "gone.txt", 5, 100L, 1000L);
        DownloadDao.saveTask(task);

        // No file was ever created at /sdcard/Download/gone.txt; the call returns -2 and the
        // stored name stays.
        assertEquals(-2, DownloadDao.renameTask(task, "kept.txt"));
        assertEquals(Arrays.asList("gone.txt"), names(DownloadDao.queryAll()));
    }

    /**
     * The url and file path are built from the name, the downloaded size is half the total, and
     * progress is 0.5.
     */
    private static DownloadRecord record(String tag, String name, int status, long size, long date) {
        DownloadRecord record = new DownloadRecord();
        record.tag = tag;
        record.url = "https://example.com/" + name;
        record.folder = "/sdcard/Download";
        record.fileName = name;
        record.filePath = "/sdcard/Download/" + name;
        record.totalSize = size;
        record.downloadedSize = size / 2;
        record.progress = 0.5f;
        record.status = status;
        record.date = date;
        return record;
    }

    private static List<String> names(List<DownloadRecord> records) {
        String[] names = new String[records.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = records.get(i).fileName;
        }
        return Arrays.asList(names);
    }
}
