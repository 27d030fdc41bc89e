/*
 * Static helpers over the TaskDatabase singleton that read, save and update download records and
 * rename their files. Queries split records on status 5: queryFinished selects status 5,
 * queryUnfinished every other status, and each orders by date or by a given column. fileExists and
 * renameTask share one routing chosen through AppSettings: plain File access under scoped storage
 * or for a scoped path, and StorageAccess documents otherwise. A successful rename rewrites the
 * record's name and path, saves it by tag and copies the change into the queue controller's
 * record.
 */
package app.download;

import app.db.TaskDatabase;
import app.docfile.DocumentHandle;
import app.download.queue.DownloadQueue;
import app.download.service.DownloadController;
import app.file.FileHandle;
import app.model.DownloadRecord;
import common.AppSettings;
import app.settings.StorageAccess;

import java.io.File;
import java.util.List;

public abstract class DownloadDao {

    public static List queryAll() {
        return queryAllByDate(true);
    }

    /**
     * Passes no selection, so all rows come back; isAsc only picks the direction of the date
     * ordering.
     */
    public static List queryAllByDate(boolean isAsc) {
        return TaskDatabase.getInstance().query(null, null, null, null, null, "date" + (isAsc ? " ASC" : " DESC"), null);
    }

    /**
     * The selection "status not in(?)" with the single argument "5" keeps every record whose
     * status is anything but 5, ordered by date.
     */
    public static List queryUnfinished(boolean isAsc) {
        return TaskDatabase.getInstance().query(null, "status not in(?)", new String[]{"5"}, null, null, "date" + (isAsc ? " ASC" : " DESC"), null);
    }

    /**
     * sortBy is placed into the ORDER BY text as-is, so it must be a column name. For "fileName"
     * the order is "LOWER(fileName), fileName", with the direction applied to both keys.
     */
    public static List queryUnfinishedSorted(boolean isAsc, String sortBy) {
        String order = isAsc ? " ASC" : " DESC";
        if ("fileName".equals(sortBy)) {
            return TaskDatabase.getInstance().query(null, "status not in(?)", new String[]{"5"}, null, null, "LOWER(" + sortBy + ")" + order + ", " + sortBy + order, null);
        }
        return TaskDatabase.getInstance().query(null, "status not in(?)", new String[]{"5"}, null, null, sortBy + order, null);
    }

    /**
     * Counterpart of queryUnfinished: only status 5 records, ordered by date.
     */
    public static List queryFinished(boolean isAsc) {
        return TaskDatabase.getInstance().query(null, "status=?", new String[]{"5"}, null, null, "date" + (isAsc ? " ASC" : " DESC"), null);
    }

    /**
     * Same ordering rules as queryUnfinishedSorted, including the case-insensitive fileName key,
     * applied to status 5 records.
     */
    public static List queryFinishedSorted(boolean isAsc, String sortBy) {
        String order = isAsc ? " ASC" : " DESC";
        if ("fileName".equals(sortBy)) {
            return TaskDatabase.getInstance().query(null, "status=?", new String[]{"5"}, null, null, "LOWER(" + sortBy + ")" + order + ", " + sortBy + order, null);
        }
        return TaskDatabase.getInstance().query(null, "status=?", new String[]{"5"}, null, null, sortBy + order, null);
    }

    /**
     * Returns what insertAll reports; DownloadManager2.addTasks touches its list and the queue
     * only when this is true.
     */
    public static boolean saveTasks(List list) {
        return TaskDatabase.getInstance().insertAll(list);
    }

    public static boolean saveTask(DownloadRecord downloadTask) {
        return TaskDatabase.getInstance().insert(downloadTask);
    }

    /**
     * A null task counts as missing. Under scoped storage, or for a scoped path, the file is
     * checked directly; otherwise the path is resolved to a StorageAccess document, which must be
     * found and report exists().
     */
    public static boolean fileExists(DownloadRecord task) {
        if (task == null) {
            return false;
        }
        if (AppSettings.getInstance().isScopedStorage()) {
            return new File(task.filePath).exists();
        }
        File file = new File(task.filePath);
        if (AppSettings.getInstance().isScopedPath(task.filePath)) {
            return file.exists();
        }
        DocumentHandle document = StorageAccess.findDocument(file, task);
        return document != null && document.exists();
    }

    /**
     * Result codes: 0 when the new name equals the current one, -1 when that name is already taken
     * in the task's folder, 1 after a rename that also updated the record, -2 when the rename
     * fails or throws. Each route checks for a name clash before attempting the rename.
     */
    public static int renameTask(DownloadRecord downloadTask, String newFileName) {
        if (downloadTask.fileName != null && downloadTask.fileName.equals(newFileName)) {
            return 0;
        }
        if (AppSettings.getInstance().isScopedStorage()) {
            FileHandle fileHandle = new FileHandle(downloadTask.filePath);
            if (new File(downloadTask.folder, newFileName).exists()) {
                return -1;
            }
            try {
                // FileHandle.rename signals success with a non-zero value; zero or an exception
                // falls through to -2.
                if (fileHandle.rename(newFileName) != 0) {
                    updateTaskName(downloadTask, newFileName);
                    return 1;
                }
            } catch (Exception e) {
            }
            return -2;
        }
        File file = new File(downloadTask.filePath);
        File file2 = new File(downloadTask.folder, newFileName);
        if (AppSettings.getInstance().isScopedPath(downloadTask.filePath)) {
            if (file2.exists()) {
                return -1;
            }
            try {
                if (file.renameTo(file2)) {
                    updateTaskName(downloadTask, newFileName);
                    return 1;
                }
                return -2;
            } catch (Exception e2) {
                return -2;
            }
        }
        // For paths that are not scoped, the target name is looked up as a document, and a found,
        // existing document means the name is taken.
        DocumentHandle findDocument = StorageAccess.findDocument(file2, downloadTask);
        if (findDocument != null && findDocument.exists()) {
            return -1;
        }
        DocumentHandle openDocument = StorageAccess.openDocument(file, false, downloadTask);
        try {
            if (openDocument.renameTo(newFileName)) {
                updateTaskName(downloadTask, newFileName);
                return 1;
            }
            return -2;
        } catch (Exception e3) {
            return -2;
        }
    }

    /** Writes the record into its row (the row of its tag). */
    public static boolean update(DownloadRecord task) {
        return updateByTag(task);
    }

    /**
     * Writes the whole record into the row whose tag column equals task.tag; the boolean comes
     * straight from updateWhere.
     */
    public static boolean updateByTag(DownloadRecord task) {
        return TaskDatabase.getInstance().updateWhere(task, "tag=?", new String[]{task.tag});
    }

    /**
     * Replaces the last occurrence of the old name in the path, so "/d/a.txt" renamed to "b.txt"
     * becomes "/d/b.txt". If the old name is not found, the path is kept and only fileName
     * changes. The record is then written through updateByTag, which calls updateWhere on the row
     * matching its tag.
     */
    private static void updateTaskName(DownloadRecord task, String newName) {
        int index = task.filePath.lastIndexOf(task.fileName);
        if (index != -1) {
            task.filePath = task.filePath.substring(0, index) + newName;
        }
        task.fileName = newName;
        updateByTag(task);
        // The queue holds its own copy of the record, whose path a later delete(true) removes.
        DownloadController controller = DownloadQueue.getInstance().findByTag(task.tag);
        // Nothing to copy when the controller already holds this same object, since its name and
        // path were changed in place above.
        if (controller != null && controller.task != task) {
            controller.task.fileName = task.fileName;
            controller.task.filePath = task.filePath;
        }
    }
}
