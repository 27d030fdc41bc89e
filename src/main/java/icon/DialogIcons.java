package icon;

import net.fast.web.browser.R;

/**
 * Drawables shown beside a dialog title.
 */
public abstract class DialogIcons {
    /** An information mark, for dialogs that explain a setting. */
    public static int INFO = R.drawable.dialog_icon_info;
}
