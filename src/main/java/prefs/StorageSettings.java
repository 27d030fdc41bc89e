package prefs;

import android.os.Environment;

import app.store.PrefsManager;

/**
 * The user's download-storage choice: the default folder or the custom one on a removable card
 * (StorageManager turns the choice into the download folder), and where the folder picker starts.
 */
public final class StorageSettings {

    /** Read by app.config.DownloadConfig: a folder name, an absolute path or a tree URI. */
    public static final String KEY_DOWNLOAD_DIR = "prisario_download_dir";
    private static final String KEY_CUSTOM_STORAGE = "prisario_custom_storage";
    private static final StorageSettings INSTANCE = new StorageSettings();

    private StorageSettings() {
    }

    public static StorageSettings getInstance() {
        return INSTANCE;
    }

    public boolean isCustomStorage() {
        return PrefsManager.getInstance().getBoolean(KEY_CUSTOM_STORAGE, false);
    }

    public void setCustomStorage(boolean custom) {
        PrefsManager.getInstance().putBoolean(KEY_CUSTOM_STORAGE, custom);
    }

    /** The folder tree chosen before, else the Download folder of the shared storage. */
    public String getStorageUri() {
        String dir = PrefsManager.getInstance().getString(KEY_DOWNLOAD_DIR, Environment.DIRECTORY_DOWNLOADS);
        if (dir.startsWith("content://")) {
            return dir;
        }
        return "content://com.android.externalstorage.documents/document/primary%3A" + Environment.DIRECTORY_DOWNLOADS;
    }
}
