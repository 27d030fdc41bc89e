package weblib;

import net.fast.web.browser.R;

/**
 * Ids of the texts that the web layer shows in toasts and dialogs, read from the generated R. Not final, like the app's other id holders: each read goes through the field.
 */
public abstract class ToastMessages {
    public static int COPY_SUCCESS = R.string.COPY_SUCCESS;
    public static int FAILED = R.string.FAILED;
    public static int INVALID = R.string.INVALID;
    public static int SUCCESS = R.string.SUCCESS;
    public static int cancel = R.string.cancel;
    public static int copied = R.string.copied;
    public static int copiedMessage = R.string.copiedMessage;
    public static int copySuccess = R.string.copySuccess;
    public static int copy_success = R.string.copy_success;
    public static int dialFailed = R.string.dialFailed;
    public static int dialogTitle = R.string.download;
    public static int emptyNameMessage = R.string.emptyNameMessage;
    public static int invalidCharsFormat = R.string.invalidCharsFormat;
    public static int login = R.string.login;
    public static int mailFailed = R.string.mailFailed;
    public static int neutralLabel = R.string.neutralLabel;
    public static int open = R.string.open;
    public static int openWithApp = R.string.openWithApp;
    public static int positiveLabel = R.string.positiveLabel;
    public static int proceedAnyway = R.string.proceedAnyway;
    public static int redownloadLabel = R.string.redownloadLabel;
    public static int redownloadMessage = R.string.redownloadMessage;
    public static int redownloadTitle = R.string.redownloadTitle;
    public static int resend = R.string.resend;
    public static int resubmitMessage = R.string.resubmitMessage;
    public static int resubmitTitle = R.string.resubmitTitle;
    public static int securityTitle = R.string.securityTitle;
    public static int shareTitle = R.string.shareTitle;
    public static int sslErrorMessage = R.string.sslErrorMessage;
    public static int tabMemoryWarning = R.string.tabMemoryWarning;
    public static int tabsClosed = R.string.tabsClosed;
    public static int tooManyTabs = R.string.tooManyTabs;
    public static int unknownSize = R.string.unknownSize;
    public static int wallpaperSet = R.string.wallpaperSet;
}
