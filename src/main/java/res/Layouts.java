package res;

import net.fast.web.browser.R;

/**
 * Ids of layouts, read from the generated R.
 */
public abstract class Layouts {
    /** The user name and password fields of the HTTP authentication dialog. */
    public static int dialogHttpAuth = R.layout.dialog_http_auth;
}
