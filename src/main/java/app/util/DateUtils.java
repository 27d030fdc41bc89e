package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
    // No characters that file systems reject, because callers use it as a file name.
    private static final String NOW_PATTERN = "yyyy-MM-dd_HH-mm-ss";

    private DateUtils() {
    }

    /** The current time as text that is safe in a file name, e.g. "2024-05-01_13-45-09". */
    public static String now() {
        return formatDate(System.currentTimeMillis(), NOW_PATTERN);
    }

    /** Formats the time in milliseconds with the pattern, or with "yyyy-MM-dd HH:mm" when it is null. */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault())
                .format(new Date(timeMillis));
    }
}
