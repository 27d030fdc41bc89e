package format;

import java.util.Locale;

/** Texts shown on a download row. */
public final class DownloadStatusText {

    private DownloadStatusText() {
    }

    /** A transfer speed in bytes per second as "512 B/s", "3.4 KB/s" or "1.2 MB/s". */
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return Math.max(bytesPerSecond, 0) + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
    }
}
