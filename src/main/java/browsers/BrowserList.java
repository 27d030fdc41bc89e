package browsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.BrowserItem;

/**
 * The known browser apps offered as the app that opens links. Which of them are installed is
 * decided by the caller.
 */
public final class BrowserList {

    private static final List<BrowserItem> BROWSERS = Arrays.asList(
            new BrowserItem("com.android.chrome", "Chrome"),
            new BrowserItem("org.mozilla.firefox", "Firefox"),
            new BrowserItem("com.microsoft.emmx", "Microsoft Edge"),
            new BrowserItem("com.opera.browser", "Opera"),
            new BrowserItem("com.opera.mini.native", "Opera Mini"),
            new BrowserItem("com.sec.android.app.sbrowser", "Samsung Internet"),
            new BrowserItem("com.UCMobile.intl", "UC Browser"),
            new BrowserItem("com.brave.browser", "Brave"),
            new BrowserItem("com.duckduckgo.mobile.android", "DuckDuckGo"),
            new BrowserItem("com.vivaldi.browser", "Vivaldi"),
            new BrowserItem("com.yandex.browser", "Yandex Browser"),
            new BrowserItem("com.mi.globalbrowser", "Mi Browser"));

    private BrowserList() {
    }

    /** A new list of all known browsers, in display order. */
    public static List<BrowserItem> getAll() {
        return new ArrayList<>(BROWSERS);
    }

    /** The known browser with this package, or null. */
    public static BrowserItem findByPackage(String packageName) {
        for (BrowserItem item : BROWSERS) {
            if (item.getPackageName().equals(packageName)) {
                return item;
            }
        }
        return null;
    }
}
