package app.web.util;

import android.app.Activity;

import app.config.DownloadConfig;

/**
 * File helpers of the web layer's downloads.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads the download folder setting again and creates the folder if it is missing, so the
     * downloads started next go to the folder the user chose last.
     */
    public static void prepareDownloadDir(Activity activity) {
        DownloadConfig.getInstance().refresh();
    }
}
