package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContextHolder;

/**
 * Writes one file of the shared Downloads collection. A file that exists is written in place;
 * otherwise insertValues first adds it to MediaStore, which decides where it is stored, and
 * getFile then names that place.
 */
public class MediaFileWriter {
    private File file;
    private Uri uri;

    public MediaFileWriter(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    /**
     * Adds an entry to MediaStore's Downloads with the given columns. Returns the new entry's URI
     * as text, or "" when the insert failed.
     */
    public String insertValues(ContentValues values) {
        ContentResolver resolver = resolver();
        uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                file = new File(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.toString();
    }

    /** Opens the inserted entry, or the file itself when nothing was inserted. */
    public OutputStream openOutputStream() throws IOException {
        if (uri == null) {
            return new FileOutputStream(file);
        }
        OutputStream stream = resolver().openOutputStream(uri, "w");
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        return stream;
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getInstance().getContext().getContentResolver();
    }
}
