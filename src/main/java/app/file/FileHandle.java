package app.file;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

import util.AppContextHolder;

/**
 * A file in shared storage under scoped storage, where a file the app added through the media
 * store is renamed through it.
 */
public class FileHandle {
    private final String path;

    public FileHandle(String path) {
        this.path = path;
    }

    /**
     * Renames the file within its folder. Returns the number of media store entries renamed; for
     * a file the media store does not list, the file itself is renamed and 1 (done) or 0 returned.
     */
    public int rename(String newName) {
        Context context = AppContextHolder.getInstance().getContext();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        int rows = context.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        if (rows > 0) {
            return rows;
        }
        File file = new File(path);
        return file.renameTo(new File(file.getParentFile(), newName)) ? 1 : 0;
    }
}
