package app.res;

import net.fast.web.browser.R;

/**
 * Small icons of the download notifications.
 */
public abstract class NotifyIcons {
    public static int DEFAULT = R.drawable.notification_icon;
}
