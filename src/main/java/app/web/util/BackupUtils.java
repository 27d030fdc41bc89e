/*
 * Backs up and restores the browser's bookmark and history SQLite database. backupDatabase copies
 * the app's web_view_lib.db into backupRootDir, and findLatestBackup picks a file from there.
 * restoreFromBackup or restoreFromFile opens a backup and runs readBookmarks, writeBookmarks,
 * readHistory and writeHistory in that order, appending rows to the live database from
 * BookmarkDatabase. A TaskContext, when given, sees progress in quarters: 0–25 reading bookmarks,
 * 25–50 writing them, 50–75 reading history and 75–100 writing it. The calls must keep that order
 * for the bar to rise steadily. Location and file suffix follow the useDownloadsFolder setting.
 */
package app.web.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;

import common.AppSettings;
import app.store.BookmarkDatabase;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import task.TaskContext;
import util.AppConfig;
import util.AppContextHolder;
import webutil.DbFileUtils;
import widget.WidgetDataManager;

public abstract class BackupUtils {
    /**
     * This field and the two below are read once when the class is initialized. Toggling
     * useDownloadsFolder later does not move backups until the class is loaded again.
     */
    public static final String backupDir = AppSettings.getInstance().useDownloadsFolder() ? Environment.DIRECTORY_DOWNLOADS + "/WebBrowser/Backup" : "WebBrowser/Backup";
    /**
     * The public directory for backupDir plus the package name. With the setting off this is
     * <external storage>/WebBrowser/Backup/<package>; with it on, the same path sits under the
     * Downloads folder.
     */
    public static final String backupRootDir = Environment.getExternalStoragePublicDirectory(BackupUtils.backupDir) + "/" + AppContextHolder.getInstance().getContext().getPackageName();
    /**
     * findLatestBackup filters by this suffix, so files written while the setting had the other
     * value are not found.
     */
    public static final String backupFileSuffix = AppSettings.getInstance().useDownloadsFolder() ? ".srt" : ".ijs";

    /**
     * Returns whatever DbFileUtils.copyByPath reports for copying the live web_view_lib.db to the
     * chosen backup name.
     */
    public static boolean backupDatabase() {
        String internalPath = AppContextHolder.getInstance().getContext().getDatabasePath("web_view_lib.db").toString();
        String backupPath = backupRootDir + "/Bookmarks&History";
        // In Downloads mode an existing backup is kept and the loop finds the first free number.
        // For example, with Bookmarks&History.srt and Bookmarks&History(1).srt present it stops at
        // 2 and writes Bookmarks&History(2).srt. Otherwise the name is always Bookmarks&History
        // plus the suffix.
        if (AppSettings.getInstance().useDownloadsFolder() && new File(backupPath + backupFileSuffix).exists()) {
            int i = 1;
            // Numbering stops at the first gap: if (1) was deleted while (2) remains, the next
            // backup reuses (1).
            while (new File(backupPath + "(" + i + ")" + backupFileSuffix).exists()) {
                i++;
            }
            backupPath = backupPath + "(" + i + ")";
        }
        return DbFileUtils.copyByPath(internalPath, backupPath + backupFileSuffix);
    }

    /**
     * 将Uri文件复制到内部,主要用于数据还原
     */
    public static File copyUriToDatabase(Uri uri, Context context) {
        // Returns null for a null uri, a null stream, or a databases folder that cannot be
        // created. A copy that fails partway also returns null.
        if (uri == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The app's databases folder beside the files directory. restoreFromBackup copies into the
        // same web_backup.db name here.
        File targetDir = new File(AppContextHolder.getInstance().getContext().getFilesDir().getParent(), "databases");
        File outFile = null;
        if (targetDir.exists() || targetDir.mkdirs()) {
            try (InputStream is = contentResolver.openInputStream(uri)) {
                if (is == null) {
                    return null;
                }
                outFile = new File(targetDir, "web_backup.db");
                // FileOutputStream truncates an existing web_backup.db, so each call replaces the
                // previous copy.
                try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                    FileUtils.copy(is, fileOutputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppConfig.log("WebBackupUtils", " e: " + e);
                outFile = null;
            }
        }
        return outFile;
    }

    /**
     * @return 寻找并返回最后的备份文件
     */
    public static File findLatestBackup() {
        // Outside Downloads mode the latest is the newest matching file by modification time. In
        // Downloads mode it is the highest-numbered name that backupDatabase would have written.
        if (!AppSettings.getInstance().useDownloadsFolder()) {
            File[] files = new File(backupRootDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().endsWith(backupFileSuffix);
                }
            });
            // listFiles returns null when the folder is missing or cannot be read.
            if (files == null || files.length == 0) {
                return null;
            }
            List<File> fileList = new ArrayList<>(files.length);
            Collections.addAll(fileList, files);
            // Sorts newest first so element 0 is the latest. Equal times keep listFiles order,
            // because Collections.sort is stable.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            return fileList.get(0);
        } else {
            // Walks the numbered names as backupDatabase does. With (1) and (2) present, i ends at
            // 3 and (2) is returned. With none, i stays 1 and the unnumbered file is returned if
            // it exists.
            int i = 1;
            while (new File(backupRootDir + "/Bookmarks&History(" + i + ")" + backupFileSuffix).exists()) {
                i++;
            }
            String lastBackupName = i == 1 ? backupRootDir + "/Bookmarks&History" + backupFileSuffix
                    : backupRootDir + "/Bookmarks&History(" + (i - 1) + ")" + backupFileSuffix;
            File lastBackup = new File(lastBackupName);
            return lastBackup.exists() ? lastBackup : null;
        }
    }

    /**
     * 读取书签
     */
    private static List<BookmarkItem> readBookmarks(SQLiteDatabase db, TaskContext taskContext) {
        // Loads every bookmark row ordered by sort for writeBookmarks, or returns null when the
        // table is empty or the query fails. Progress covers 0–25.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from bookmark order by sort asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                List<BookmarkItem> bookmarks = new ArrayList<>(count);
                do {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    // Columns absent from the backup fall back to defaults from the get*Column
                    // helpers instead of failing.
                    bookmarkItem.setId(getIntColumn(cursor, "_id"));
                    bookmarkItem.setTitle(getStringColumn(cursor, "title"));
                    bookmarkItem.setUrl(getStringColumn(cursor, "url"));
                    // Type/position and the create/update times cross over here and cross back the
                    // same way in writeBookmarks, so each value returns to its original column;
                    // change both methods together. The sort value read into type is not written
                    // back, because writeBookmarks assigns new sort values.
                    bookmarkItem.setType(getIntColumn(cursor, "sort"));
                    bookmarkItem.setImageUrl(getStringColumn(cursor, "image_url"));
                    bookmarkItem.setParentId(getIntColumn(cursor, "parent_id"));
                    bookmarkItem.setPosition(getIntColumn(cursor, "type"));
                    bookmarkItem.setFolderLevel(getIntColumn(cursor, "folder_level"));
                    bookmarkItem.setCreateTime(getLongColumn(cursor, "last_open_time"));
                    bookmarkItem.setUpdateTime(getLongColumn(cursor, "create_time"));
                    bookmarks.add(bookmarkItem);
                    if (taskContext != null) {
                        // Float division keeps progress moving: with 40 rows, the 10th gives
                        // 10/40*25 = 6.25, reported as 6.
                        taskContext.updateProgress((int) ((float) bookmarks.size() / count * 25.0f));
                    }
                } while (cursor.moveToNext());
                return bookmarks;
            }
        } catch (Exception e) {
            // nothing readable: report this stage as done
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached on no rows or an exception. Reporting 25 moves the bar to the end of this stage.
        if (taskContext != null) {
            taskContext.updateProgress(25);
        }
        return null;
    }

    /**
     * 读取历史
     */
    private static List<UserHistoryItem> readHistory(SQLiteDatabase db, TaskContext taskContext) {
        Cursor cursor = null;
        try {
            // Columns are named in order so the positional getters 0 to 5 below line up. Rows come
            // newest first.
            cursor = db.rawQuery("select [_id], [title], [url], [time], [mark], [image_url] from user_history order by [time] desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                List<UserHistoryItem> history = new ArrayList<>(count);
                do {
                    UserHistoryItem userHistoryItem = new UserHistoryItem();
                    userHistoryItem.setId(cursor.getInt(0));
                    userHistoryItem.setTitle(cursor.getString(1));
                    userHistoryItem.setUrl(cursor.getString(2));
                    userHistoryItem.setTime(cursor.getLong(3));
                    userHistoryItem.setMark(cursor.getInt(4));
                    userHistoryItem.setIconUrl(cursor.getString(5));
                    history.add(userHistoryItem);
                    if (taskContext != null) {
                        // Maps this stage onto 50–75: with 200 rows, the 100th gives 100/200*25+50
                        // = 62.5, reported as 62.
                        taskContext.updateProgress((int) ((float) history.size() / count * 25.0f + 50.0f));
                    }
                } while (cursor.moveToNext());
                return history;
            }
        } catch (Exception e) {
            // nothing readable: report this stage as done
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On no rows or an exception the bar moves to 75, the end of this stage.
        if (taskContext != null) {
            taskContext.updateProgress(75);
        }
        return null;
    }

    /**
     * getColumnIndex gives -1 for a column the table lacks. In that case parent_id defaults to -1
     * and every other int column to 0; a missing long reads as 0 and a missing string as "".
     */
    private static int getIntColumn(Cursor cursor, String name) {
        if (cursor.getColumnIndex(name) != -1) {
            return cursor.getInt(cursor.getColumnIndex(name));
        }
        return "parent_id".equals(name) ? -1 : 0;
    }

    private static long getLongColumn(Cursor cursor, String name) {
        return cursor.getColumnIndex(name) != -1 ? cursor.getLong(cursor.getColumnIndex(name)) : 0L;
    }

    private static String getStringColumn(Cursor cursor, String name) {
        return cursor.getColumnIndex(name) != -1 ? cursor.getString(cursor.getColumnIndex(name)) : "";
    }

    /**
     * @return 将备份文件还原
     */
    public static boolean restoreFromBackup(File file, TaskContext taskContext) {
        // Copies the backup into databases/web_backup.db and restores from that copy, so the
        // chosen file is only read. Returns false on a null file, a folder or copy failure, or any
        // exception. Returns true even when both tables are empty, since empty reads just skip the
        // writes.
        if (file == null) {
            return false;
        }
        File targetDir = new File(AppContextHolder.getInstance().getContext().getFilesDir().getParent(), "databases");
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return false;
        }
        File newLocalDbFile = new File(targetDir, "web_backup.db");
        if (!DbFileUtils.copyFile(file, newLocalDbFile)) {
            return false;
        }
        SQLiteDatabase localBackupDatabase = null;
        try {
            // Flag 0 is SQLiteDatabase.OPEN_READWRITE. An unreadable file throws here and the
            // method returns false.
            localBackupDatabase = SQLiteDatabase.openDatabase(newLocalDbFile.getPath(), null, 0);
            writeBookmarks(readBookmarks(localBackupDatabase, taskContext), taskContext);
            // writeBookmarks commits on its own. If writeHistory then throws, the restored
            // bookmarks stay while the method returns false.
            writeHistory(readHistory(localBackupDatabase, taskContext), taskContext);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (localBackupDatabase != null && localBackupDatabase.isOpen()) {
                localBackupDatabase.close();
            }
        }
    }

    /**
     * 从备份文件还原
     */
    public static boolean restoreFromFile(File file, TaskContext taskContext) {
        // Same flow as restoreFromBackup, but the given file is opened in place without a copy.
        // The databases folder must still exist or be creatable, or false is returned.
        if (file == null) {
            return false;
        }
        File targetDir = new File(AppContextHolder.getInstance().getContext().getFilesDir().getParent(), "databases");
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return false;
        }
        SQLiteDatabase localBackupDatabase = null;
        try {
            localBackupDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
            writeBookmarks(readBookmarks(localBackupDatabase, taskContext), taskContext);
            writeHistory(readHistory(localBackupDatabase, taskContext), taskContext);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (localBackupDatabase != null && localBackupDatabase.isOpen()) {
                localBackupDatabase.close();
            }
        }
    }

    /**
     * 将书签写入表内
     */
    private static void writeBookmarks(List<BookmarkItem> bookmarks, TaskContext taskContext) {
        // An empty or null list still finishes the 25–50 stage by reporting 50.
        if (bookmarks == null || bookmarks.size() == 0) {
            if (taskContext != null) {
                taskContext.updateProgress(50);
                return;
            }
            return;
        }
        // Inserts and parent fixes share one transaction, so an error escaping the per-row
        // handling rolls the whole bookmark restore back.
        SQLiteDatabase db = BookmarkDatabase.getInstance().openDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = null;
            int targetSort = 0;
            try {
                // New rows sort after every existing bookmark: with max(sort) 9, the restored rows
                // get 10, 11 and so on. An empty table yields NULL, which the cursor reads as 0. A
                // failed query also leaves 0.
                cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
                if (cursor != null && cursor.moveToFirst()) {
                    targetSort = cursor.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            List<BookmarkItem> first = new ArrayList<>();
            List<BookmarkItem> second = new ArrayList<>();
            // Rows with a nonzero type (getPosition) go first, sorted by old parent id, and become
            // parent candidates in newFolderIds. Type 0 rows follow in their read order.
            for (int i = 0; i < bookmarks.size(); i++) {
                if (bookmarks.get(i).getPosition() == 0) {
                    second.add(bookmarks.get(i));
                } else {
                    first.add(bookmarks.get(i));
                }
            }
            // Stable sort by old parent id: parents 3, -1, 0 become -1, 0, 3, with ties kept in
            // read order.
            Collections.sort(first, new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem o1, BookmarkItem o2) {
                    return o1.getParentId() - o2.getParentId();
                }
            });
            // The caller's list is reordered in place. newRowIds below depends on this final
            // order.
            bookmarks.clear();
            // 这里是为了把两个列表重新合并在一起
            // 增加其的有序性
            bookmarks.addAll(first);
            bookmarks.addAll(second);
            // old folder id -> its new row id, and each item's new row id
            Map<Integer, Integer> newFolderIds = new HashMap<>();
            // newRowIds[i] is the new _id of bookmarks.get(i). insert returns -1 on failure, which
            // the later update matches to no row.
            long[] newRowIds = new long[bookmarks.size()];
            for (int i = 0; i < bookmarks.size(); i++) {
                BookmarkItem bookmarkItem = bookmarks.get(i);
                try {
                    ContentValues values = new ContentValues();
                    values.put("title", bookmarkItem.getTitle());
                    values.put("url", bookmarkItem.getUrl());
                    values.put("sort", targetSort);
                    values.put("image_url", bookmarkItem.getImageUrl());
                    // Still the backup's parent id. The second loop rewrites it once every folder
                    // has its new id.
                    values.put("parent_id", bookmarkItem.getParentId());
                    values.put("type", bookmarkItem.getPosition());
                    values.put("folder_level", bookmarkItem.getFolderLevel());
                    values.put("last_open_time", bookmarkItem.getCreateTime());
                    values.put("create_time", bookmarkItem.getUpdateTime());
                    long insertResult = db.insert("bookmark", null, values);
                    newRowIds[i] = insertResult;
                    // Type 0 rows call updateHistoryMark with mark 1 for their url inside the same
                    // transaction. Other rows record their old _id against the new row id.
                    if (bookmarkItem.getPosition() == 0) {
                        BookmarkDatabase.getInstance().updateHistoryMark(db, bookmarkItem.getUrl(), 1);
                    } else {
                        newFolderIds.put(bookmarkItem.getId(), (int) insertResult);
                    }
                    targetSort++;
                    if (taskContext != null) {
                        // Maps this stage onto 25–50: with 8 rows, the 4th gives 4/8*25+25 = 37.5,
                        // reported as 37.
                        taskContext.updateProgress((int) ((float) (i + 1) / bookmarks.size() * 25.0f + 25.0f));
                    }
                } catch (Exception e) {
                }
            }
            // point the children of each restored folder at its new row, wherever they came in the order
            for (int i = 0; i < bookmarks.size(); i++) {
                // A child may be inserted before its folder, so parents are fixed only after all
                // inserts. If old folder 5 was saved as row 120, each child's parent_id 5 becomes
                // 120. Rows whose old parent is not a restored folder keep their value.
                Integer newParentId = newFolderIds.get(bookmarks.get(i).getParentId());
                if (newParentId != null) {
                    ContentValues values = new ContentValues();
                    values.put("parent_id", newParentId);
                    db.update("bookmark", values, "_id = ?", new String[]{String.valueOf(newRowIds[i])});
                }
            }
            db.setTransactionSuccessful();
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls back. The error is rethrown, wrapped
            // if it is an Exception, and releaseCursor(null) runs on this path as on the others.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BookmarkDatabase.getInstance().releaseCursor(null);
            throw new RuntimeException(e);
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BookmarkDatabase.getInstance().releaseCursor(null);
            throw th;
        }
        // On normal exit the transaction was marked successful, so endTransaction commits it.
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
        BookmarkDatabase.getInstance().releaseCursor(null);
    }

    /**
     * 写入历史记录
     */
    private static void writeHistory(List<UserHistoryItem> historyItems, TaskContext taskContext) {
        // An empty or null list finishes the last stage by reporting 100.
        if (historyItems == null || historyItems.size() == 0) {
            if (taskContext != null) {
                taskContext.updateProgress(100);
                return;
            }
            return;
        }
        SQLiteDatabase db = BookmarkDatabase.getInstance().openDatabase();
        try {
            db.beginTransaction();
            // Every item is inserted as a new row with a fresh _id. Nothing checks for existing
            // rows, so restoring the same backup twice adds its history again.
            for (int i = 0; i < historyItems.size(); i++) {
                UserHistoryItem item = historyItems.get(i);
                Cursor cursor = null;
                try {
                    cursor = db.query("bookmark", null, "url = ?", new String[]{item.getUrl()}, null, null, "sort desc");
                    // mark is 1 when any bookmark has this url. writeBookmarks runs first, so
                    // restored bookmarks count too.
                    int mark = cursor != null && cursor.getCount() != 0 ? 1 : 0;
                    db.execSQL("insert into user_history ([title], [url], [time], [mark], [image_url]) values (?, ?, ?, ?, ?)", new String[]{item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(mark), item.getIconUrl()});
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (taskContext != null) {
                    // Progress advances even for a row that failed: with 4 rows it reads 81, 87,
                    // 93 and 100.
                    taskContext.updateProgress((int) ((float) (i + 1) / historyItems.size() * 25.0f + 75.0f));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BookmarkDatabase.getInstance().releaseCursor(null);
            throw new RuntimeException(e);
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BookmarkDatabase.getInstance().releaseCursor(null);
            throw th;
        }
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
        BookmarkDatabase.getInstance().releaseCursor(null);
    }

}
