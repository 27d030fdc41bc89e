package weblib;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Switches whether the web views of the app accept cookies at all.
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    public static void setCookieEnabled(Context context, boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }
}
