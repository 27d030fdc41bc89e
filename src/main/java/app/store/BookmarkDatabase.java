/*
 * Stores and reads the browser's bookmarks, folders, visit history, download ids, per-URL request
 * modes and ad-block entries in one SQLite database through a single shared instance. Each public
 * method takes the connection from openDatabase and gives it back through releaseCursor, so a
 * counter tracks how many calls currently hold it and the connection is closed only when that
 * counter falls to zero. Cursor rows are mapped into BookmarkItem or UserHistoryItem objects. The
 * [sort] column is carried in the item's type field and the [type] column in its position field,
 * where 1 marks a folder and 0 a plain bookmark. Most writes that change bookmarks then notify
 * WidgetDataManager. Nearly every exception is caught and turned into an empty list, 0, -1, null
 * or a result code.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import event.HistoryChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import visit.WebVisit;
import org.greenrobot.eventbus.EventBus;
import util.AppContextHolder;
import util.CursorUtils;
import browser.SuggestionCache;
import weblib.ToastMessages;
import widget.WidgetDataManager;

/**
 * One instance per process, reached through getInstance; all methods share the single connection
 * held in database.
 */
public class BookmarkDatabase {
    /**
     * Built once in the constructor; openDatabase asks it for the writable database each time the
     * open count rises from 0 to 1.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static BookmarkDatabase instance;
    /**
     * Counts the calls that currently hold the connection: openDatabase adds one and releaseCursor
     * takes one away, so each open must be paired with exactly one release.
     */
    private final AtomicInteger openCounter = new AtomicInteger();
    /**
     * Written only in openDatabase, when the count goes from 0 to 1, and handed to
     * CursorUtils.closeCursor when the count falls back to 0.
     */
    private SQLiteDatabase database;

    /**
     * Takes its context from AppContextHolder, so that holder must have a context before the first
     * call to getInstance.
     */
    private BookmarkDatabase() {
        // 初始化 DatabaseHelper
        dbHelper = new DatabaseHelper(AppContextHolder.getInstance().getContext());
    }

    /**
     * 单例模式
     */
    public static BookmarkDatabase getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (BookmarkDatabase.class) {
                if (instance == null) {
                    instance = new BookmarkDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * 根据类型获取书签
     */
    public List getBookmarksByType(int bookmarkType) {
        // Binds bookmarkType to the [type] column, so 1 returns every folder and 0 every plain
        // bookmark at any depth, with the highest sort first.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(bookmarkType)});
            // An empty result and a null cursor both give a new empty list; the finally block
            // still releases the connection.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                // The [type] column goes into position here; callers test position, not type, to
                // tell folders from bookmarks.
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8));
                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        // Reached only when an exception was swallowed, so callers cannot tell a failed query from
        // an empty table.
        return new ArrayList<>(0);
    }

    /**
     * 收集文件夹路径
     */
    public void collectFolderPath(List collectedItems, BookmarkItem startItem) {
        // Only folders (position 1) that have a parent are walked; a top-level folder with parent
        // -1 leaves collectedItems unchanged.
        if (startItem == null || startItem.getPosition() != 1 || startItem.getParentId() == -1) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 order by sort desc";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Starts from the parent id and, on each match, moves one level up to that row's
                // own parent.
                int nextId = startItem.getParentId();
                do {
                    // The scan only moves forward: a parent is found only if its row comes at or
                    // after the previously matched one in sort-descending order. The loop also
                    // stops when rows run out, even if the chain has not reached -1.
                    if (cursor.getInt(0) == nextId) {
                        BookmarkItem bookmarkItem = new BookmarkItem();
                        bookmarkItem.setId(cursor.getInt(0));
                        bookmarkItem.setTitle(cursor.getString(1));
                        bookmarkItem.setUrl(cursor.getString(2));
                        // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                        bookmarkItem.setType(cursor.getInt(3));
                        bookmarkItem.setImageUrl(cursor.getString(4));
                        bookmarkItem.setParentId(cursor.getInt(5));
                        bookmarkItem.setPosition(cursor.getInt(6));
                        bookmarkItem.setFolderLevel(cursor.getInt(7));
                        bookmarkItem.setCreateTime(cursor.getLong(8));
                        // Ancestors are appended nearest first. For a start folder 5 whose parent
                        // is 3, and 3 whose parent is 1 with parent -1, the list grows to [3, 1].
                        collectedItems.add(bookmarkItem);
                        nextId = bookmarkItem.getParentId();
                    }
                } while (nextId != -1 && cursor.moveToNext());
            }

            // The start item is put at index 0, so the example above ends as [5, 3, 1]. If an
            // exception is thrown first, the start item is not added.
            collectedItems.add(0, startItem);
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * 根据 id 获取书签
     */
    public List getBookmarkById(int bookmarkId) {
        // Looks up one row by primary key but returns a list: it has one element when the id
        // exists and is empty otherwise.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [_id] = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(bookmarkId)});
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8));
                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 根据 URL 获取书签
     */
    public List getBookmarksByUrl(String url) {
        // Matches the URL exactly and returns every row that has it, across all folders; an empty
        // list means none.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [url] = ?";
            cursor = db.rawQuery(sql, new String[]{url});
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8));
                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 统计所有书签（不含文件夹）的数量
     */
    public int countRootBookmarks() {
        // Counts every plain bookmark ([type] = 0) in the whole table, not just those at the top
        // level. Errors are printed and give 0.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM bookmark where [type] = 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * 统计指定 parentId 的书签数量
     */
    public int countChildren(int parentId) {
        // Counts only the plain bookmarks directly under parentId. Folders and anything in nested
        // folders are not counted.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM bookmark where [parent_id] = ? and [type] = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId),String.valueOf(0)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseCursor(cursor);
        }
        return 0;
    }

    /**
     * 获取指定 parentId 的子书签
     */
    public List getChildren(int parentId) {
        // Returns the direct children of parentId, folders and bookmarks together, with the
        // highest sort first. It does not go into subfolders.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId)});
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8));
                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取指定父目录下指定类型的书签
     */
    public List getBookmarksByParentAndType(int parentId, int position) {
        // The position argument is bound to the [type] column, so 1 lists the subfolders of
        // parentId and 0 lists its bookmarks.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // This query alone also selects [create_time] as a tenth column, which is read into
            // updateTime below.
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time], [create_time] from bookmark where [parent_id] = ? and [type] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId), String.valueOf(position)});
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }

            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                // 因为这个TYPE被用作Sort了，所以isFolder得用Position来区分
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4)); // 发现这个字段其实里面放的是img_url
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8)); // 这里放的是最后打开时间
                bookmarkItem.setUpdateTime(cursor.getLong(9)); // 这里放的是创建时间

                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 递归收集指定目录下所有书签（不含文件夹）
     */
    public int collectLeafBookmarks(List recursiveBookmarks, int leafId) {
        // Walks the folder tree depth-first from leafId and appends each plain bookmark found. The
        // return value is the list's total size, which includes anything it held before.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(leafId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.setPosition(cursor.getInt(6));  // 读取 position
                    // For leaves only the URL is filled in. Other fields keep the values of a
                    // fresh BookmarkItem.
                    if (bookmarkItem.getPosition() == 0) {
                        bookmarkItem.setUrl(cursor.getString(2)); // 读取 url
                        recursiveBookmarks.add(bookmarkItem);
                    } else {
                        // Each nested call opens and releases the connection itself while this
                        // cursor is still open; the open count keeps the shared connection alive
                        // meanwhile.
                        collectLeafBookmarks(recursiveBookmarks, cursor.getInt(0)); // 递归
                    }
                } while (cursor.moveToNext());
                // With folder A holding two bookmarks and subfolder B holding one, calling this on
                // an empty list returns 3.
                return recursiveBookmarks.size();
            }
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return recursiveBookmarks.size();
    }

    /**
     * 递归收集文件夹，跳过被排除的文件夹
     */
    public List collectFolders(List folders, int position, List excludeFolders) {
        // Appends the folders under position depth-first, each folder followed at once by its own
        // subfolders, and skips excluded folders.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 and [parent_id] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(position)});
            // When this level has no folders, a new empty list is returned rather than folders.
            // Recursive calls ignore the return value, so only the top-level caller sees this.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }

            do {
                boolean isExcluded = false;
                // Folders are compared by id only, so the excluded items need only their ids set.
                // A null or empty exclude list excludes nothing.
                if (excludeFolders != null && excludeFolders.size() > 0) {
                    for (Object excludeFolder : excludeFolders) {
                        if (((BookmarkItem) excludeFolder).getId() == cursor.getInt(0)) {
                            isExcluded = true;
                            break;
                        }
                    }
                }

                // 被排除的文件夹连同其子文件夹一起跳过
                if (!isExcluded) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.setId(cursor.getInt(0));
                    bookmarkItem.setTitle(cursor.getString(1));
                    bookmarkItem.setUrl(cursor.getString(2));
                    bookmarkItem.setType(cursor.getInt(3));
                    bookmarkItem.setImageUrl(cursor.getString(4));
                    bookmarkItem.setParentId(cursor.getInt(5));
                    bookmarkItem.setPosition(cursor.getInt(6));
                    bookmarkItem.setFolderLevel(cursor.getInt(7));
                    bookmarkItem.setCreateTime(cursor.getLong(8));
                    folders.add(bookmarkItem);
                    // Called only for folders that are kept. Excluding folder 4 therefore also
                    // leaves out every folder below 4 without checking them one by one.
                    collectFolders(folders, cursor.getInt(0), excludeFolders);
                }
            } while (cursor.moveToNext());

            return folders;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取下载 ID
     */
    public List getDownloadIds() {
        // Uses the normal download table rather than the private one.
        return queryDownloadIds(false);
    }

    public List queryDownloadIds(boolean isPrivateTab) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // The table name is picked from two fixed strings, so only these two tables can be
            // read.
            String tableName = isPrivateTab ? "download_private" : "download";
            String sql = "select [_id], [download_id] from " + tableName;
            cursor = db.rawQuery(sql, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<Long> downloadIds = new ArrayList<>(cursor.getCount());
            // The column index is looked up once before the loop, and each row adds its
            // download_id as a Long.
            int columnIndex = cursor.getColumnIndex("download_id");
            do {
                long downloadId = cursor.getLong(columnIndex);
                downloadIds.add(downloadId);
            } while (cursor.moveToNext());
            return downloadIds;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取请求模式
     */
    public int getRequestMode(String url) {
        // Selects all columns of request_location and returns the third column of the first row
        // for this URL. A missing row or an error gives 0.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("request_location", null, "url = ?", new String[]{url}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(2); // 获取 request mode
        } catch (Exception e) {
            return 0;
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * Returns all history entries, newest [time] first. The list is built only from these six
     * columns.
     */
    public List getHistory() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [time], [mark], [image_url] from user_history order by [time] desc";
            cursor = db.rawQuery(sql, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<UserHistoryItem> result = new ArrayList<>(cursor.getCount());
            do {
                UserHistoryItem userHistoryItem = new UserHistoryItem();
                userHistoryItem.setId(cursor.getInt(0));
                userHistoryItem.setTitle(cursor.getString(1));
                userHistoryItem.setUrl(cursor.getString(2));
                userHistoryItem.setTime(cursor.getLong(3));
                // The [mark] column is read into visitCount; insertHistoryBatch writes visitCount
                // back into [mark].
                userHistoryItem.setVisitCount(cursor.getInt(4));
                userHistoryItem.setIconUrl(cursor.getString(5));
                result.add(userHistoryItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

    /**
     * 保存书签图片
     */
    public int updateBookmarkImage(String url, String imgUrl) {
        // Sets image_url on every bookmark row with this exact URL and returns how many rows
        // changed, or -1 on an exception.
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            // A null image URL is saved as an empty string, so the column is never set to NULL
            // here.
            values.put("image_url", imgUrl == null ? "" : imgUrl);
            int result = db.update("bookmark", values, "url = ?", new String[]{url});

            // 更新后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();

            return result;
        } catch (Exception e) {
            return -1;
        } finally {
            // Passing null only lowers the open count, and the connection closes if this was the
            // last holder.
            releaseCursor(null);
        }
    }

    /**
     * Rewrites title, URL, parent, level and last open time of the row with this id. The sort and
     * type columns are not touched, and errors are swallowed.
     */
    public void updateBookmark(BookmarkItem bookmarkItem) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", bookmarkItem.getTitle());
            values.put("url", bookmarkItem.getUrl());
            values.put("parent_id", bookmarkItem.getParentId());
            values.put("folder_level", bookmarkItem.getFolderLevel());
            values.put("last_open_time", bookmarkItem.getLastOpenTime());
            db.update("bookmark", values, "_id = ?", new String[]{String.valueOf(bookmarkItem.getId())});

            // 更新后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * 更新所有文件夹的层级
     */
    public boolean updateFolderLevels(BookmarkItem rootBookmark) {
        // Gives every subfolder below rootBookmark a level one higher than its parent by going
        // down the tree. Plain bookmarks are not updated.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 and [parent_id] = ? order by sort desc";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(rootBookmark.getId())});
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4)); // 图片路径
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                // The level comes from the parent object, not from the stored column. Root level 2
                // gives its subfolders 3 and their subfolders 4.
                bookmarkItem.setFolderLevel(rootBookmark.getFolderLevel() + 1);
                bookmarkItem.setCreateTime(cursor.getLong(8)); // 最后打开时间

                // updateBookmark opens and releases the connection inside this open one, and it
                // sends a widget broadcast for each folder it updates.
                updateBookmark(bookmarkItem);
                // The updated item becomes the root for the next level down. The result is false
                // at the deepest level, where no folder rows are found, and it is not checked.
                updateFolderLevels(bookmarkItem);
            } while (cursor.moveToNext());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * Writes each item's sort value to its row in one transaction, so either every row changes or
     * none does.
     */
    public void updateBookmarkSort(List items) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object item : items) {
                // The type field holds the sort value, which matches how the read methods fill it
                // from the [sort] column.
                db.execSQL(
                        "update bookmark set [sort]= ? where [_id] = ?",
                        new String[]{
                                String.valueOf(((BookmarkItem) item).getType()),
                                String.valueOf(((BookmarkItem) item).getId())
                        }
                );
            }
            db.setTransactionSuccessful();
            // 更新后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception in the loop it rolls back every update.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * 更新书签并通知 Widget
     */
    public void updateBookmarkAndNotify(BookmarkItem bookmarkItem) {
        // Writes the same columns as updateBookmark but sends a rename broadcast with the item
        // instead of the general bookmark update.
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", bookmarkItem.getTitle());
            values.put("url", bookmarkItem.getUrl());
            values.put("parent_id", bookmarkItem.getParentId());
            values.put("folder_level", bookmarkItem.getFolderLevel());
            values.put("last_open_time", bookmarkItem.getLastOpenTime());
            db.update("bookmark", values, "_id = ?", new String[]{String.valueOf(bookmarkItem.getId())});

            // 广播重命名，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastRename(bookmarkItem);
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Same image update as for bookmarks but on user_history, and it sends no widget broadcast.
     */
    public int updateHistoryImage(String url, String imgUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("image_url", imgUrl == null ? "" : imgUrl);
            return db.update("user_history", values, "url = ?", new String[]{url});
        } catch (Exception e) {
            return -1;
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * 在历史记录中更新书签标记
     */
    public void updateHistoryMark(SQLiteDatabase db, String url, int mark) {
        // Uses the caller's connection and neither opens nor releases it, so it joins any
        // transaction the caller has open. Empty URLs are skipped, and mark 1 or 0 flags the URL's
        // history rows as bookmarked or not.
        try {
            if (!TextUtils.isEmpty(url)) {
                ContentValues values = new ContentValues();
                values.put("mark", mark);
                db.update("user_history", values, "url = ?", new String[]{url});
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除请求记录
     */
    public void clearRequestLocations() {
        // Deletes every row of request_location, after which getRequestMode gives 0 for every URL.
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("request_location", null, null);
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes every history row. Bookmarks and their image URLs are left as they are.
     */
    public void clearHistory() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("user_history", null, null);
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Synchronized together with openDatabase so that counting and closing cannot interleave. It
     * must be called once for each openDatabase, with a null cursor for methods that use none.
     */
    public synchronized void releaseCursor(Cursor cursor) {
        // 引用计数归零时连同数据库一起关闭
        if (openCounter.decrementAndGet() == 0) {
            // On the last release the database is passed along so it is closed with the cursor.
            // The next openDatabase then gets a new writable database from the helper.
            CursorUtils.closeCursor(cursor, database);
        } else {
            CursorUtils.closeCursor(cursor, null);
        }
    }

    public void deleteBookmark(BookmarkItem bookmarkItem) {
        // A negative id counts as never saved, and the method returns without opening the
        // connection.
        if (bookmarkItem.getId() < 0) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("bookmark", "_id = ?", new String[]{String.valueOf(bookmarkItem.getId())});
            // After the row is removed, the URL's history entries get mark 0 so they no longer
            // show as bookmarked.
            updateHistoryMark(db, bookmarkItem.getUrl(), 0);
            // 删除后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes every bookmark row with this URL, wherever it sits in the tree, and clears the
     * history mark for that URL.
     */
    public void deleteBookmarkByUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("bookmark", "url = ?", new String[]{str});
            updateHistoryMark(db, str, 0);

            // 删除后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Items are deleted in one outer transaction: bookmarks directly and folders through
     * deleteFolder, which starts a nested transaction of its own on the same connection.
     */
    public void deleteBookmarks(List objects) {
        if (objects.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object obj : objects) {
                BookmarkItem item = (BookmarkItem) obj;
                // Position 0 marks a plain bookmark, and any other value is handled as a folder.
                if (item.getPosition() == 0) {
                    db.delete("bookmark", "_id = ?", new String[]{String.valueOf(item.getId())});
                    updateHistoryMark(db, item.getUrl(), 0);
                } else {
                    // deleteFolder opens and releases the connection itself and sends its own
                    // folder-delete broadcast for each folder.
                    deleteFolder(item);
                }
            }
            db.setTransactionSuccessful();
            // 删除后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * 删除文件夹及其所有子书签
     */
    public void deleteFolder(BookmarkItem folderItem) {
        // A folder with an empty title is left untouched, together with its children.
        if (TextUtils.isEmpty(folderItem.getTitle())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        // The folder row is deleted before its children are read and outside the transaction
        // below, so a later failure leaves the children in place with the folder row already gone.
        db.delete("bookmark", "_id = ?", new String[]{String.valueOf(folderItem.getId())});

        // 递归删除子书签
        List childrenList = getChildren(folderItem.getId());

        // Child rows are collected before this loop, so the loop works on the list read by
        // getChildren rather than on a live cursor.
        try {
            db.beginTransaction();
            for (Object childObj : childrenList) {
                BookmarkItem childItem = (BookmarkItem) childObj;
                if (childItem.getPosition() == 0) {
                    db.delete("bookmark", "_id = ?", new String[]{String.valueOf(childItem.getId())});
                    updateHistoryMark(db, childItem.getUrl(), 0);
                } else {
                    // Recursion handles any depth. Each level opens the connection and its own
                    // transaction and broadcasts once for its folder.
                    deleteFolder(childItem); // 递归删除子文件夹
                }
            }
            db.setTransactionSuccessful();

            // 删除文件夹后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastFolderDelete(folderItem);
        } catch (Exception e) {
        } finally {
            // No null check is needed here, unlike the other methods, because the connection was
            // already used above.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * For each given history item, deletes the bookmark rows with its URL and clears the history
     * mark for that URL. The history rows themselves stay.
     */
    public void deleteHistory(List items) {
        if (items.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object obj : items) {
                UserHistoryItem item = (UserHistoryItem) obj;
                // Matches on URL from the bookmark table, not on the history id.
                db.delete("bookmark", "url = ?", new String[]{item.getUrl()});
                updateHistoryMark(db, item.getUrl(), 0);
            }
            db.setTransactionSuccessful();
            // 删除书签后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * The URL check only decides whether to go ahead. The row is then deleted by its history _id.
     */
    public void deleteHistoryItem(UserHistoryItem historyItem) {
        if (TextUtils.isEmpty(historyItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.delete("user_history", "_id = ?", new String[]{String.valueOf(historyItem.getId())});
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes history rows by id in one transaction and sends no widget broadcast.
     */
    public void deleteHistoryItems(List items) {
        if (items.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object obj : items) {
                UserHistoryItem historyItem = (UserHistoryItem) obj;
                db.delete("user_history", "_id = ?", new String[]{String.valueOf(historyItem.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Returns one of ToastMessages.SUCCESS, FAILED (an SQLException) or INVALID (empty URL or
     * another exception).
     */
    public int insertBookmark(BookmarkItem bookmarkItem) {
        if (TextUtils.isEmpty(bookmarkItem.getUrl())) {
            return ToastMessages.INVALID;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        int result = ToastMessages.SUCCESS;
        try {
            // Puts the new bookmark at the top of the sort order. If the highest sort is 7, the
            // new row gets 8 and is listed first by the sort desc queries.
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int sort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                sort = cursor.getInt(0); // 获取最大排序值
            }

            // 执行插入操作
            db.execSQL(
                    "insert into bookmark ([title], [url], [sort], [create_time], [last_open_time], [parent_id], [folder_level]) values (?, ?, ?, ?, ?, ?, ?)",
                    new String[]{
                            bookmarkItem.getTitle(),
                            bookmarkItem.getUrl(),
                            String.valueOf(sort),
                            String.valueOf(bookmarkItem.getCreateTime()),
                            String.valueOf(bookmarkItem.getLastOpenTime()),
                            String.valueOf(bookmarkItem.getParentId()),
                            String.valueOf(bookmarkItem.getFolderLevel())
                    }
            );

            // Marks the URL's history rows as bookmarked with mark 1 on the same connection.
            updateHistoryMark(db, bookmarkItem.getUrl(), 1); // 更新标记
        } catch (SQLException e) {
            // SQLException 表示插入失败
            result = ToastMessages.FAILED;
        } catch (Exception e) {
            // 其他异常
            result = ToastMessages.INVALID;
        } finally {
            releaseCursor(cursor); // 释放 cursor 和 db 的引用
        }

        // 更新后广播，通知 Widget 数据变化
        WidgetDataManager.getInstance().broadcastBookmarkUpdate();

        // The broadcast above runs after finally, so widgets are notified whether or not the
        // insert succeeded.
        return result;
    }

    /**
     * Inserts the items in one transaction. True means the transaction committed, even if every
     * item was skipped for an empty title or URL.
     */
    public boolean insertBookmarks(List bookmarkItems) {
        if (bookmarkItems == null || bookmarkItems.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object obj : bookmarkItems) {
                BookmarkItem bookmarkItem = (BookmarkItem) obj;
                if (!TextUtils.isEmpty(bookmarkItem.getTitle()) && !TextUtils.isEmpty(bookmarkItem.getUrl())) {
                    // Sort is taken from each item's type field instead of being computed, so the
                    // caller decides the order. No parent or level is written.
                    db.execSQL(
                            "insert into bookmark ([title], [url], [sort]) values (?, ?, ?)",
                            new String[]{bookmarkItem.getTitle(), bookmarkItem.getUrl(), String.valueOf(bookmarkItem.getType())}
                    );
                }
            }
            db.setTransactionSuccessful();
            // 批量插入书签后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Like insertBookmark, but the item's position is stored as [type] and updateTime as
     * [create_time], and a folder is refused if its parent already has a folder with the same
     * title.
     */
    public int insertBookmarkUnique(BookmarkItem bookmarkItem) {
        // 验证标题和 URL 是否有效
        if (TextUtils.isEmpty(bookmarkItem.getTitle()) || TextUtils.isEmpty(bookmarkItem.getUrl())) {
            return ToastMessages.INVALID; // 无效操作：标题或URL为空
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        int result = ToastMessages.SUCCESS;
        try {
            // 检查同一 parentId 下是否已有同名文件夹
            List<BookmarkItem> existingBookmarks = getChildren(bookmarkItem.getParentId());
            // getChildren opens and releases the connection inside this call. Only existing
            // folders (position 1) are compared, and the title match is exact.
            for (BookmarkItem existingBookmark : existingBookmarks) {
                if (existingBookmark.getPosition() == 1 && existingBookmark.getTitle().equals(bookmarkItem.getTitle())) {
                    // This early return still runs the finally block but skips the widget
                    // broadcast below.
                    return ToastMessages.FAILED; // 同名文件夹已存在
                }
            }

            // 如果不存在重复，执行插入操作
            // 获取最大的排序值：
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            // Same max(sort)+1 rule as insertBookmark: the new row sorts above every other
            // bookmark.
            int sort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                sort = cursor.getInt(0); // 获取最大排序值
            }

            // 执行插入操作
            db.execSQL(
                    "insert into bookmark ([title], [url], [sort], [type], [parent_id], [folder_level], [create_time]) values (?, ?, ?, ?, ?, ?, ?)",
                    new String[]{
                            bookmarkItem.getTitle(),
                            bookmarkItem.getUrl(),
                            String.valueOf(sort),
                            String.valueOf(bookmarkItem.getPosition()),
                            String.valueOf(bookmarkItem.getParentId()),
                            String.valueOf(bookmarkItem.getFolderLevel()),
                            String.valueOf(bookmarkItem.getUpdateTime())
                    }
            );
        } catch (SQLException e) {
            // SQLException 表示插入失败
            result = ToastMessages.FAILED;
        } catch (Exception e) {
            // 其他异常
            result = ToastMessages.INVALID;
        } finally {
            releaseCursor(cursor); // 释放 cursor 和 db 的引用
        }

        // 更新后广播，通知 Widget 数据变化
        WidgetDataManager.getInstance().broadcastBookmarkUpdate();

        return result;
    }

    /**
     * Returns the new row id, or -1 when the title or URL is empty, a folder with the same title
     * exists under the parent, or the insert fails.
     */
    public long insertBookmarkReturningId(BookmarkItem bookmarkItem) {
        long insertedId = -1;

        // 验证标题和 URL 是否有效
        if (TextUtils.isEmpty(bookmarkItem.getTitle()) || TextUtils.isEmpty(bookmarkItem.getUrl())) {
            return insertedId; // 无效操作,返回失败
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // 检查同一 parentId 下是否已有同名文件夹
            List<BookmarkItem> existingBookmarks = getChildren(bookmarkItem.getParentId());
            for (BookmarkItem existingBookmark : existingBookmarks) {
                // The duplicate rule is the same as in insertBookmarkUnique: an existing folder
                // with the same title under the same parent.
                if (existingBookmark.getPosition() == 1 && existingBookmark.getTitle().equals(bookmarkItem.getTitle())) {
                    // 同名文件夹已存在，返回失败
                    return -1;
                }
            }

            // 获取最大的排序值
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int sort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                sort = cursor.getInt(0);
            }
            // 设置 sort 字段
            bookmarkItem.setType(sort);

            // 构建 ContentValues 对象
            ContentValues values = new ContentValues();
            // The item's type field was set to the computed sort just before, so the caller's
            // object also holds the stored sort value after the call.
            values.put("title", bookmarkItem.getTitle());
            values.put("url", bookmarkItem.getUrl());
            values.put("sort", bookmarkItem.getType());
            values.put("type", bookmarkItem.getPosition());
            values.put("parent_id", bookmarkItem.getParentId());
            values.put("folder_level", bookmarkItem.getFolderLevel());
            values.put("create_time", bookmarkItem.getCreateTime());

            // 使用 insertWithOnConflict 方法
            insertedId = db.insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_ABORT);

        } catch (SQLException e) {
            // SQLException 表示插入失败
        } catch (Exception e) {
            // 其他异常
        } finally {
            releaseCursor(cursor);
        }

        // 更新后广播，通知 Widget 数据变化
        WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        // insertWithOnConflict gives -1 when the insert fails, and insertedId stays -1 if an
        // exception is caught. The broadcast above runs in both cases.
        return insertedId;
    }

    /**
     * Saves a history entry as a new bookmark with no parent or level set. Creation and last-open
     * time are both the current time.
     */
    public void insertHistory(UserHistoryItem historyItem) {
        if (TextUtils.isEmpty(historyItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // 获取最大排序值
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int sort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                sort = cursor.getInt(0); // 获取最大排序值
            }

            // 将历史记录添加为书签
            db.execSQL(
                    "insert or replace into bookmark ([title], [url], [image_url], [sort], [create_time], [last_open_time]) values (?, ?, ?, ?, ?, ?)",
                    new String[]{
                            historyItem.getTitle(),
                            historyItem.getUrl(),
                            historyItem.getIconUrl(),
                            String.valueOf(sort),
                            String.valueOf(System.currentTimeMillis()),
                            String.valueOf(System.currentTimeMillis())
                    }
            );
            // The history rows for this URL are then flagged with mark 1.
            updateHistoryMark(db, historyItem.getUrl(), 1); // 更新标记

            // 添加书签后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor); // 释放 cursor 和 db 的引用
        }
    }

    /**
     * Saves each history item as a bookmark in one transaction. If any item fails, all of them are
     * rolled back and no broadcast is sent.
     */
    public void insertHistoryList(List historyItems) {
        if (historyItems.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            for (Object obj : historyItems) {
                UserHistoryItem historyItem = (UserHistoryItem) obj;
                // 获取最大排序值
                if (cursor != null) cursor.close();
                // The previous cursor is closed just before, so only the last one is left for
                // releaseCursor to close.
                cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
                // The query runs inside the transaction and sees earlier inserts, so sorts rise by
                // one per item: with a highest sort of 7, three items get 8, 9 and 10.
                int sort = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    sort = cursor.getInt(0);
                }

                // 将历史记录添加为书签
                db.execSQL(
                        "insert or replace into bookmark ([title], [url], [image_url], [sort], [create_time], [last_open_time]) values (?, ?, ?, ?, ?, ?)",
                        new String[]{
                                historyItem.getTitle(),
                                historyItem.getUrl(),
                                historyItem.getIconUrl(),
                                String.valueOf(sort),
                                String.valueOf(System.currentTimeMillis()),
                                String.valueOf(System.currentTimeMillis())
                        }
                );
                updateHistoryMark(db, historyItem.getUrl(), 1); // 更新标记
            }
            db.setTransactionSuccessful();
            // 添加书签后广播，通知 Widget 数据变化
            WidgetDataManager.getInstance().broadcastBookmarkUpdate();
        } catch (Exception e) {
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            // The last per-item cursor is closed here, together with the one release for the
            // single openDatabase.
            releaseCursor(cursor); // 释放 cursor 和 db 的引用
        }
    }

    /**
     * Writes to the normal download table rather than the private one.
     */
    public boolean insertDownloadIds(List downloadItems) {
        return insertDownloadIdsTo(downloadItems, false);
    }

    /**
     * Every element must be a Long. Any other type throws, rolls back the whole batch and returns
     * false.
     */
    public boolean insertDownloadIdsTo(List downloadItems, boolean isPrivateTab) {
        if (downloadItems == null || downloadItems.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            String tableName = isPrivateTab ? "download_private" : "download";
            String sql = "insert or replace into " + tableName + " ([download_id]) values (?)";
            // The statement text is built once outside the loop, and only the id is bound for each
            // row.
            for (Object item : downloadItems) {
                db.execSQL(
                        sql,
                        new String[]{String.valueOf((Long) item)}
                );
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Adds one to the visit's open count and saves URL, title and count to most_visited. Null
     * visits, empty URLs and the built-in home page are ignored.
     */
    public void recordVisit(WebVisit webVisit) {
        if (webVisit == null) {
            return;
        }

        // 忽略特定的 URL
        if ("file:///android_asset/home/home_page.html".equals(webVisit.getUrl())) {
            // The bundled home page asset is never recorded as a visit.
            return;
        }

        if (TextUtils.isEmpty(webVisit.getUrl())) {
            return;
        }

        // 增加打开次数
        webVisit.setOpenCount(webVisit.getOpenCount() + 1);

        // The count was raised on the caller's object before this write, so it stays raised even
        // if the write fails.
        SQLiteDatabase db = openDatabase();
        try {
            // 插入或替换访问记录
            db.execSQL(
                    "insert or replace into most_visited ([web_url], [web_title], [open_count]) values (?, ?, ?)",
                    new String[]{
                            webVisit.getUrl(),
                            webVisit.getTitle(),
                            String.valueOf(webVisit.getOpenCount())
                    }
            );
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
        // Runs after the connection is released and even if the write failed, so the suggestion
        // cache is cleared and listeners are told of a history change on every recorded visit.
        SuggestionCache.getInstance().clear();
        // 发布 HistoryChangedEvent
        EventBus.getDefault().post(new HistoryChangedEvent());
    }

    /**
     * Saves the mode for this URL, using insert or replace. getRequestMode later reads this row
     * back. Empty URLs are ignored.
     */
    public void saveRequestLocation(String url, int requestMode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL(
                    "insert or replace into request_location ([url], [mode]) values (?, ?)",
                    new String[]{
                            url,
                            String.valueOf(requestMode)
                    }
            );
        } catch (Exception e) {
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Saves one history entry, with its mark set from whether the URL is currently bookmarked.
     */
    public void insertHistoryEntry(UserHistoryItem historyItem) {
        if (TextUtils.isEmpty(historyItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // 查找 URL 是否已在书签表中存在
            cursor = db.query("bookmark", null, "url = ?", new String[]{historyItem.getUrl()}, null, null, "sort desc");
            // Only the row count is used. A URL held by two bookmark rows still gives mark 1, and
            // one held by none gives 0.
            int mark = (cursor != null && cursor.getCount() != 0) ? 1 : 0;

            // 插入历史记录
            db.execSQL(
                    "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)",
                    new String[]{
                            historyItem.getTitle(),
                            historyItem.getUrl(),
                            String.valueOf(historyItem.getTime()),
                            String.valueOf(mark)
                    }
            );
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor); // 释放 cursor 和 db 的引用
        }
    }

    /**
     * Writes all history items in one transaction and skips those with an empty title or URL. True
     * means the transaction committed.
     */
    public boolean insertHistoryBatch(List historyItems) {
        if (historyItems == null || historyItems.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Object obj : historyItems) {
                UserHistoryItem historyItem = (UserHistoryItem) obj;
                if (!TextUtils.isEmpty(historyItem.getTitle()) && !TextUtils.isEmpty(historyItem.getUrl())) {
                    // visitCount goes into [mark], the column getHistory reads back into
                    // visitCount.
                    db.execSQL(
                            "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)",
                            new String[]{
                                    historyItem.getTitle(),
                                    historyItem.getUrl(),
                                    String.valueOf(historyItem.getTime()),
                                    String.valueOf(historyItem.getVisitCount())
                            }
                    );
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * 打开数据库连接
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the call that raises the count from 0 to 1 gets a new writable database. Later
        // callers share it until the count falls back to 0 in releaseCursor.
        if (openCounter.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * 获取广告拦截类
     */
    public String getAdBlockClass(String elementId) {
        // Matches elementId against the url column and returns the a_class value of the first
        // matching row. No match or an error gives null.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("ad_block", new String[]{"a_class"}, "url = ?", new String[]{elementId}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } catch (Exception e) {
            return null;
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * 获取所有书签
     */
    public List getAllBookmarks() {
        // Returns every row, folders and bookmarks at every level, with the highest sort first.
        // The column-to-field mapping is the same as in the other readers.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark order by sort desc";
            cursor = db.rawQuery(sql, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            List<BookmarkItem> result = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setType(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setPosition(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setCreateTime(cursor.getLong(8));
                result.add(bookmarkItem);
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
        } finally {
            releaseCursor(cursor);
        }
        return new ArrayList<>(0);
    }

}
