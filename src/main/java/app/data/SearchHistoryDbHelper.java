/*
 * Opens the search-history database and, on first creation, builds its searchHistory table with
 * the same columns as the legacy history table. onUpgrade leaves the schema unchanged.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
    public SearchHistoryDbHelper(Context context) {
        super(context, "searchHistoryManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE searchHistory (id INTEGER PRIMARY KEY,url TEXT,title TEXT,time INT,num BIGINT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
