package app.config;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.storage.SafUtils;
import app.store.PrefsManager;
import util.AppContextHolder;
import util.StorageUtils;

/**
 * Where downloads are saved, read from the "prisario_download_dir" setting: a folder name under
 * the app's storage root (Download by default), an absolute path, or a storage-access tree URI
 * chosen by the user.
 */
public class DownloadConfig {
    private static volatile DownloadConfig instance;
    private String folder;
    private String folderUri;
    private String folderName;

    private DownloadConfig() {
        refresh();
    }

    public static DownloadConfig getInstance() {
        if (instance == null) {
            synchronized (DownloadConfig.class) {
                if (instance == null) {
                    instance = new DownloadConfig();
                }
            }
        }
        return instance;
    }

    /** Reads the setting again and creates the folder if it is missing. */
    public void refresh() {
        String value = PrefsManager.getInstance().getString("prisario_download_dir", Environment.DIRECTORY_DOWNLOADS);
        if (value.startsWith("content://")) {
            folderUri = value;
            // A tree id such as "primary:Download/Sub" names a folder of the shared storage.
            String treeId = DocumentsContract.getTreeDocumentId(Uri.parse(value));
            String relative = treeId.substring(treeId.indexOf(':') + 1);
            folder = new File(Environment.getExternalStorageDirectory(), relative).getAbsolutePath();
            folderName = relative;
        } else {
            folderUri = null;
            File dir = value.startsWith("/") ? new File(value) : new File(StorageUtils.getStorageRoot(), value);
            dir.mkdirs();
            folder = dir.getAbsolutePath();
            folderName = value;
        }
    }

    /** The download folder as a path, without a trailing separator. */
    public String getFolder() {
        return folder;
    }

    /** The tree URI of the folder when it was chosen through the storage access framework, else null. */
    public String getFolderUri() {
        return folderUri;
    }

    /**
     * The folder as the setting names it: relative to the storage root (or to the shared storage
     * for a granted tree), or an absolute path.
     */
    public String getDownloadDirName() {
        return folderName;
    }

    /**
     * Copies the file at from to the path to, through the granted folder tree when to lies in it,
     * and then deletes from when deleteSource. False when the copy could not be written.
     */
    public boolean moveFile(String from, String to, boolean deleteSource) {
        Uri target = SafUtils.createDocument(new File(to), false, folder, folderUri, "*/*").getUri();
        if (target == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(from);
             OutputStream out = AppContextHolder.getInstance().getContext().getContentResolver().openOutputStream(target, "w")) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            return false;
        }
        if (deleteSource) {
            new File(from).delete();
        }
        return true;
    }
}
