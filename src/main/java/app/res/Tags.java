package app.res;

import net.fast.web.browser.R;

/**
 * String ids of view tags, read from the generated R.
 */
public abstract class Tags {
    /** The tag a WebView carries while it starts a download. */
    public static int pageTag = R.string.page_tag;
}
