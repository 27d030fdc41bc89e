package app.resids;

import net.fast.web.browser.R;

/**
 * Ids of layouts, read from the generated R.
 */
public abstract class LayoutIds {
    /** The user name and password fields of the HTTP authentication dialog. */
    public static int dialogHttpAuth = R.layout.dialog_http_auth;
    /** The file name field and size text of the download dialog. */
    public static int dialogDownload = R.layout.dialog_download;
    /** The redownload confirmation dialog. */
    public static int dialogConfirm = R.layout.dialog_confirm;
    /** The privacy policy screen: toolbar and scrolling policy text. */
    public static int activityPrivacyPolicy = R.layout.activity_privacy_policy;
}
