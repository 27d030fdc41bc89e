package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

import app.config.DownloadConfig;
import app.store.PrefsManager;
import prefs.StorageSettings;
import util.AppContextHolder;

/**
 * Sets the download folder from the storage settings: the default Download folder, a folder of
 * the app on a removable card (custom storage), or a folder tree the user picked.
 */
public final class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The app's folder on a removable storage volume, or null when there is none. */
    public String getStoragePath() {
        Context context = AppContextHolder.getInstance().getContext();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                return dirs[i].getAbsolutePath();
            }
        }
        return null;
    }

    /** Writes the download folder for the current custom-storage choice and reloads it. */
    public void refresh() {
        String storagePath = getStoragePath();
        String dir = StorageSettings.getInstance().isCustomStorage() && storagePath != null
                ? new File(storagePath, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                : Environment.DIRECTORY_DOWNLOADS;
        PrefsManager.getInstance().putString(StorageSettings.KEY_DOWNLOAD_DIR, dir);
        DownloadConfig.getInstance().refresh();
    }

    /**
     * Makes a picked folder tree the download folder. False (and nothing stored) when uri is not
     * a folder tree.
     */
    public boolean savePersistUri(Uri uri) {
        if (!DocumentsContract.isTreeUri(uri)) {
            return false;
        }
        PrefsManager.getInstance().putString(StorageSettings.KEY_DOWNLOAD_DIR, uri.toString());
        DownloadConfig.getInstance().refresh();
        return true;
    }
}
