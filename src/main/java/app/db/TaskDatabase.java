/*
 * Keeps download task records in one SQLite table, one row per tag, and turns records into rows
 * and back. Writers build their values through toValues and readers rebuild each row through
 * fromCursor, so the two must agree on the eleven column names. The record's extra is stored as
 * Java-serialized bytes by serialize and read back by deserialize. One helper per process is made
 * on first use from the context AppContextHolder holds.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.model.DownloadRecord;
import util.AppContextHolder;

/**
 * The download task table, one row per task keyed by its tag. The record's extra is kept as a
 * serialized blob.
 */
public class TaskDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "task";
    /**
     * Volatile so that a thread seeing a non-null instance also sees it fully built, which the
     * double-checked locking in getInstance relies on.
     */
    private static volatile TaskDatabase instance;

    private TaskDatabase(Context context) {
        // Version 1 of the file download_task.db: onCreate builds the table the first time the
        // file is opened, and onUpgrade runs only when this number is raised.
        super(context, "download_task.db", null, 1);
    }

    public static TaskDatabase getInstance() {
        if (instance == null) {
            synchronized (TaskDatabase.class) {
                // The second check inside the lock keeps two threads that both saw null from each
                // building a helper.
                if (instance == null) {
                    instance = new TaskDatabase(AppContextHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tag is the primary key, so a second row with the same tag is refused; fraction holds the
        // record's progress and currentSize its downloaded size.
        db.execSQL("CREATE TABLE " + TABLE + "(tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                + " date INTEGER, extra BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The arguments are those of SQLiteDatabase.query on the task table; each row read becomes one
     * record.
     */
    public List<DownloadRecord> query(String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        List<DownloadRecord> records = new ArrayList<>();
        // A null columns array reads every column; fromCursor looks each column up by name and
        // throws when one is absent, so a projection passed here must include all eleven.
        Cursor cursor = getReadableDatabase().query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally, so a column missing in fromCursor does not leave the cursor open.
            cursor.close();
        }
        return records;
    }

    /** False when the row could not be added, for example because the tag is already stored. */
    public boolean insert(DownloadRecord record) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row is refused, such as for
        // a tag already stored.
        return getWritableDatabase().insert(TABLE, null, toValues(record)) != -1;
    }

    /** Adds all records in one transaction: if one fails, none is stored and false is returned. */
    public boolean insertAll(List<DownloadRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DownloadRecord record : records) {
                if (db.insert(TABLE, null, toValues(record)) == -1) {
                    // Leaving before setTransactionSuccessful makes endTransaction roll back; with
                    // three records whose second tag already exists, the first insert is undone as
                    // well.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Writes every field of the record into the rows the where clause matches; true if any matched. */
    public boolean updateWhere(DownloadRecord record, String whereClause, String[] whereArgs) {
        // update returns the number of rows changed, and the controller's save uses false to fall
        // back to insert; the tag column is rewritten too.
        return getWritableDatabase().update(TABLE, toValues(record), whereClause, whereArgs) > 0;
    }

    /** Removes the rows the where clause matches; true if any did. */
    public boolean deleteWhere(String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(TABLE, whereClause, whereArgs) > 0;
    }

    private static ContentValues toValues(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("tag", record.tag);
        values.put("url", record.url);
        values.put("folder", record.folder);
        values.put("filePath", record.filePath);
        values.put("fileName", record.fileName);
        values.put("fraction", record.progress);
        values.put("totalSize", record.totalSize);
        values.put("currentSize", record.downloadedSize);
        values.put("status", record.status);
        values.put("date", record.date);
        // A null extra becomes SQL NULL, which deserialize turns back into null.
        values.put("extra", serialize(record.extra));
        return values;
    }

    private static DownloadRecord fromCursor(Cursor cursor) {
        DownloadRecord record = new DownloadRecord();
        record.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        record.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
        record.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
        record.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        record.progress = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
        record.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
        record.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
        record.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        record.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        // getBlob gives null for a NULL column, which deserialize passes through.
        record.extra = deserialize(cursor.getBlob(cursor.getColumnIndexOrThrow("extra")));
        return record;
    }

    private static byte[] serialize(Serializable extra) {
        if (extra == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(extra);
            // Closing flushes the object stream's buffered bytes into the array before toByteArray
            // reads it; without it the array could be cut short.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // An extra holding an object that cannot be serialized surfaces as an unchecked
            // exception out of insert, insertAll or updateWhere.
            throw new IllegalArgumentException("extra of task cannot be serialized", e);
        }
    }

    /** An extra written by an older class that no longer reads back is dropped (null). */
    private static Serializable deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (Serializable) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A read failure gives null instead of failing the whole query, so the other fields of
            // the row still load.
            return null;
        }
    }
}
