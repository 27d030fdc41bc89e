package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens web_view_lib.db, the database behind BookmarkDatabase: bookmarks and folders, browsing
 * history, most visited pages, old download ids, location requests and ad-block rules.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "web_view_lib.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * In bookmark, type is 0 for a bookmark and 1 for a folder, parent_id -1 is the top level, and
     * url is unique (a folder gets a time stamp as its url). History, most visited pages, download
     * ids and location requests are unique by url or id, so "insert or replace" updates a row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bookmark ([_id] integer primary key autoincrement, [title] text, [url] text unique,"
                + " [sort] integer default 0, [image_url] text, [parent_id] integer default -1, [type] integer default 0,"
                + " [folder_level] integer default 0, [last_open_time] integer default 0, [create_time] integer default 0)");
        db.execSQL("create table user_history ([_id] integer primary key autoincrement, [title] text, [url] text unique,"
                + " [time] integer default 0, [mark] integer default 0, [image_url] text)");
        db.execSQL("create table download ([_id] integer primary key autoincrement, [download_id] integer unique)");
        db.execSQL("create table download_private ([_id] integer primary key autoincrement, [download_id] integer unique)");
        db.execSQL("create table request_location ([_id] integer primary key autoincrement, [url] text unique, [mode] integer default 0)");
        db.execSQL("create table most_visited ([_id] integer primary key autoincrement, [web_url] text unique, [web_title] text,"
                + " [open_count] integer default 0)");
        db.execSQL("create table ad_block ([_id] integer primary key autoincrement, [url] text, [a_class] text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
