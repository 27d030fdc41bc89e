package util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * Closes the cursor, then the database. Either may be null; exceptions from closing are
     * ignored, and a failing cursor does not keep the database open.
     */
    public static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
        if (database != null) {
            try {
                database.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Cursor cursor, SQLiteDatabase database) {
        closeQuietly(cursor, database);
    }

    public static void closeCursor(Cursor cursor, SQLiteDatabase database) {
        closeQuietly(cursor, database);
    }
}
