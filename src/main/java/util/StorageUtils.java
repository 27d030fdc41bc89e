package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's storage folders and small file helpers. The folders live in the app's own external
 * files directory (the internal files directory when there is no external storage), which needs
 * no storage permission.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    private static Context context() {
        return AppContextHolder.getInstance().getApplicationContext();
    }

    /** The app's storage root, without a trailing separator. */
    public static String getStorageRoot() {
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The app's storage root with a trailing separator, ready for a relative path. */
    public static String getRootPath() {
        return getStorageRoot() + File.separator;
    }

    public static String getAppDirectory() {
        return getRootPath();
    }

    /** Where saved web images go, with a trailing separator. */
    public static String getImageDirectory() {
        return getStorageRoot() + "/WebBrowser/Image/";
    }

    /** The app's download folder, created if missing, without a trailing separator. */
    public static String getDownloadDir() {
        File dir = new File(getStorageRoot(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Makes sure the folder exists. With clear, an existing folder is emptied first. Returns
     * whether the folder exists afterwards.
     */
    public static boolean ensureDirectory(String path, boolean clear) {
        File dir = new File(path);
        if (clear) {
            delete(dir);
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates an empty file and any missing parent folders. With replace, an existing file is
     * deleted first so the new one starts empty. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean replace) {
        File file = new File(path);
        if (replace) {
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        return file.exists();
    }

    /**
     * The path itself when nothing is there yet, otherwise the first free "name(1).ext",
     * "name(2).ext", ... in the same folder. A null extension is taken from the path.
     */
    public static String uniquePath(String path, String extension) {
        if (!new File(path).exists()) {
            return path;
        }
        String base = path;
        String ext = extension;
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        if (ext == null) {
            ext = dot > slash ? path.substring(dot + 1) : "";
        }
        if (!ext.isEmpty() && path.endsWith("." + ext)) {
            base = path.substring(0, path.length() - ext.length() - 1);
        }
        String suffix = ext.isEmpty() ? "" : "." + ext;
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + suffix;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    /** The device's total RAM in bytes. */
    public static long getMemoryAllSize(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** The heap limit the system gives this app, in bytes. */
    public static long getMemoryMaxSize(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024L * 1024L;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
