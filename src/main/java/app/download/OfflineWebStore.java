/*
 * Saves WebView pages as .mht web archives and lists or deletes them. listOfflineFiles and
 * savePage choose the folder the same way: the hidden offline folder only while offlineEnabled and
 * the TabIdProvider check both hold, the archive folder otherwise. Both folders lie under
 * StorageUtils.getStorageRoot() under scoped storage and under external storage otherwise, and the
 * singleton's constructor ensures that both exist.
 */
package app.download;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import app.event.FileSavedEvent;
import app.tabmode.TabIdProvider;
import common.AppSettings;
import util.AppConfig;
import app.util.DateUtils;
import util.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineWebStore {
    private static volatile OfflineWebStore instance;

    private OfflineWebStore() {
        StorageUtils.ensureDirectory(offlineDir, false);
        StorageUtils.ensureDirectory(archiveDir, false);
    }

    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String archiveDir = AppSettings.getInstance().isScopedStorage() ?
            StorageUtils.getStorageRoot() + "/WebBrowser/" :
            externalRoot + "/WebBrowser/";
    private static final String offlineDir = AppSettings.getInstance().isScopedStorage() ?
            StorageUtils.getStorageRoot() + "/.SampleVendor/OfflineWeb/" :
            externalRoot + "/.SampleVendor/OfflineWeb/";

    private boolean offlineEnabled = false;

    public static OfflineWebStore getInstance() {
        if (instance == null) {
            synchronized (OfflineWebStore.class) {
                if (instance == null) {
                    instance = new OfflineWebStore();
                }
            }
        }
        return instance;
    }

    /**
     * Failed deletions are skipped silently; only successes are logged.
     */
    public void deleteFiles(List<File> list) {
        for (File file : list) {
            if (file.delete()) {
                AppConfig.log("DevLog", "离线网页删除成功");
            }
        }
    }

    /**
     * Lists regular files ending in .mht; a folder that cannot be listed yields an empty list.
     * fileName sorts ascending, ignoring case; totalSize puts the largest first and date the
     * newest first. Any other key compares as equal, so the stable sort keeps the listing order.
     */
    public List listOfflineFiles(final String sortBy) {
        String dir = (offlineEnabled && TabIdProvider.getInstance().isEnabled())
                ? offlineDir
                : archiveDir;
        File file = new File(dir);
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".mht");
            }
        });
        if (files == null) {
            return new ArrayList(0);
        }
        ArrayList result = new ArrayList(files.length);
        Collections.addAll(result, files);
        Collections.sort(result, new Comparator<File>() {
            public int compare(File file1, File file2) {
                switch (sortBy) {
                    case "fileName":
                        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                    case "totalSize":
                        return (int) (file2.length() - file1.length());
                    case "date":
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    default:
                        return 0;
                }
            }
        });
        return result;
    }

    /**
     * Uses the page title, or the URL when there is no title. A value that parses with a host is
     * shortened to that host, and with neither title nor URL the current date text is used.
     */
    public void saveCurrentPage(WebView webView) {
        if (webView == null) {
            return;
        }
        String title = webView.getTitle() != null ? webView.getTitle() : webView.getUrl();
        if (title != null) {
            try {
                String host = Uri.parse(title).getAuthority();
                if (!TextUtils.isEmpty(host)) {
                    title = host;
                }
            } catch (Exception ignored) {
            }
        }
        if (title == null) {
            title = DateUtils.now();
        }
        savePage(webView, title);
    }

    /**
     * Saves the page as title.mht in the offline folder, or under a numbered variant of that name
     * when it is taken.
     */
    public void savePage(WebView webView, String title) {
        String dir = (offlineEnabled && TabIdProvider.getInstance().isEnabled())
                ? offlineDir
                : archiveDir;
        // Slashes and backslashes become underscores so the title stays a single path segment,
        // e.g. "a/b" gives "a_b.mht".
        String archivePath = dir + String.valueOf(title).replace('/', '_').replace('\\', '_') + ".mht";
        try {
            File file = new File(dir);
            // If the folder is missing and cannot be created, the save ends without archiving or
            // posting an event.
            if (!file.exists() && !file.mkdirs()) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        String path = StorageUtils.uniquePath(archivePath, null);
        webView.saveWebArchive(path);
        // The event carries the unaltered title plus ".mht" as its name, while path is the file
        // actually written, which may be a numbered variant.
        EventBus.getDefault().post(new FileSavedEvent(title + ".mht", path));
    }
}
