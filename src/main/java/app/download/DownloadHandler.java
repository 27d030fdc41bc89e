/*
 * Turns a WebView download request into a confirmation dialog and, from that dialog, into a
 * download started through DownloadManager2. onDownloadStart is the entry point: it ignores
 * requests while a dialog is showing, starts a background size lookup when the reported length is
 * not positive, and builds the dialog. In the dialog the user can edit the name, copy the link, or
 * download. Downloading hands the link to a preferred browser app, offers to replace an existing
 * task with the same URL, or starts a new download. fetchFileSize stores its result in fileSize
 * and in the size text of the dialog if it is still open.
 */
package app.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.apps.ResolvedApp;
import task.TaskBody;
import task.TaskCallback;
import task.TaskBuilder;
import task.TaskContext;
import app.dialog.ActionDialog;
import app.model.DownloadRecord;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import weblib.ToastMessages;
import app.res.Tags;
import app.share.AppResolver;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import app.text.ClipboardHelper;
import app.ui.ActivityGuard;
import dialog.DialogHelper;
import app.util.DialogCleaner;
import app.util.ToastUtil;
import util.ViewUtils;
import app.web.util.WebUtils;

import com.android.webviewlib.CustomWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class DownloadHandler implements DownloadListener {
    /**
     * Dialog from the last onDownloadStart; null when permission was missing, in which case the
     * next request is not blocked.
     */
    private ActionDialog dialog;
    /**
     * Last looked-up length in bytes, -1 while unknown or after a failed lookup.
     */
    private long fileSize = -1;

    private final Activity activity;
    private final CustomWebView webView;
    /**
     * Read once at construction and set on the WebView at each download start.
     */
    private final String pageTag;

    public DownloadHandler(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
        pageTag = ClipboardHelper.loadString(activity, Tags.pageTag);
    }

    /**
     * Returns null without showing anything when storage permission is missing: the permission is
     * requested through the registered DownloadCallback if one exists, otherwise directly from the
     * activity.
     */
    public static ActionDialog showDownloadDialog(Activity activity, final String url, String defaultName, final String mimeType, long size) {
        ActivityGuard.check(activity);
        if (!WebUtils.hasStoragePermission(activity)) {
            if (DownloadManager2.getInstance().getDownloadCallback() == null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
            } else {
                DownloadManager2.getInstance().getDownloadCallback().requestPermission();
            }
            return null;
        }
        ActionDialog.Builder builder = new ActionDialog.Builder();
        builder.title = activity.getString(ToastMessages.dialogTitle);
        builder.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialogDownload, null);
        final AppCompatEditText nameEdit = builder.contentView.findViewById(ViewIds.nameEdit);
        // The length filter caps the name at 80 characters. The second filter runs for each
        // inserted chunk and uses matches(), so it rejects a chunk only when the whole chunk is a
        // single listed character.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Reject a character that is not allowed in file names
                if (Pattern.compile("[\\[\\\\/:*?\"<>|\\]]").matcher(source.toString()).matches()) {
                    Context context = activity;
                    ToastUtil.showMessage(context, String.format(context.getString(ToastMessages.invalidCharsFormat), "[\\/:*?\"<>|]"));
                    // An empty string drops the insert; the null below keeps it unchanged.
                    return "";
                }
                return null;
            }
        }});
        TextView sizeView = builder.contentView.findViewById(ViewIds.sizeText);
        ViewUtils.applyTint(nameEdit, WebUtils.getEditTextColor(activity.getResources()));
        // A name of 80 or more characters would be cut by the 80-character filter, so it is
        // replaced by the current time in milliseconds plus its last dot-separated segment. For
        // example, a 95-character "report....pdf" becomes "<millis>.pdf"; a name made only of dots
        // splits to nothing and gets no extension.
        if (defaultName != null && defaultName.length() >= 80) {
            String[] segments = defaultName.split("\\.");
            defaultName = System.currentTimeMillis() + (segments.length == 0 ? "" : ("." + segments[segments.length - 1]));
        }
        nameEdit.setText(defaultName);
        // Only a negative size shows the unknown-size text; zero is still formatted as a size.
        sizeView.setText(size < 0 ? activity.getString(ToastMessages.unknownSize) : Formatter.formatFileSize(activity, size));
        builder.positiveText = activity.getString(ToastMessages.positiveLabel);
        builder.negativeText = activity.getString(ToastMessages.dialogTitle);
        builder.neutralText = activity.getString(ToastMessages.neutralLabel);
        // The positive button only copies the link and closes the dialog.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ClipboardHelper.copyToClipboard(activity, url);
                ToastUtil.show(activity, ToastMessages.copiedMessage);
                dialogInterface.dismiss();
            }
        };
        // The negative button performs the download. A name that is empty or made only of spaces
        // keeps the dialog open and shows a toast.
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = ClipboardHelper.readText(nameEdit);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.replaceAll(" ", ""))) {
                    ToastUtil.show(activity, ToastMessages.emptyNameMessage);
                    return;
                }
                String defaultBrowserPkg = PrefsManager.getInstance().getDefaultBrowserPackage();
                // Hand the link to the preferred app when it is not this one
                if (!defaultBrowserPkg.equals(activity.getPackageName())) {
                    ResolvedApp resolved = AppResolver.find(defaultBrowserPkg);
                    String[] activityName = resolved != null ? resolved.getActivityNames() : null;
                    if (activityName != null) {
                        Intent intent = new Intent();
                        intent.setFlags(268435456);
                        intent.setType("text/plain");
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.TEXT", url);
                        for (String aActivityName : activityName) {
                            try {
                                intent.setComponent(new ComponentName(defaultBrowserPkg, aActivityName));
                                activity.startActivity(intent);
                                dialogInterface.dismiss();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // A known task with exactly the same URL leads to the replace prompt instead, and
                // this dialog is left open.
                DownloadRecord task = DownloadManager2.getInstance().findTask(url);
                if (task != null) {
                    DownloadHandler.showRedownloadDialog(activity, url, name, mimeType, task);
                    return;
                }
                WebUtils.showStorageTip(activity);
                DownloadManager2.getInstance().startDownload(url, name, mimeType);
                dialogInterface.dismiss();
            }
        };
        builder.neutralListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        // Closing the dialog by any button or by cancel runs DialogCleaner.release for the
        // activity.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DialogCleaner.release(null, activity);
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        ActionDialog dialog2 = new ActionDialog(activity, builder);
        dialog2.show();
        return dialog2;
    }

    /**
     * Builds the shared confirm layout, whose negative button just dismisses; callers supply the
     * positive listener.
     */
    public static DialogHelper.DialogBuilder buildConfirmDialog(Activity activity) {
        DialogHelper.DialogBuilder builder = WebUtils.createDialogBuilder(activity);
        builder.title = activity.getString(ToastMessages.redownloadTitle);
        builder.message = activity.getString(ToastMessages.redownloadMessage);
        builder.positiveText = activity.getString(ToastMessages.redownloadLabel);
        builder.negativeText = activity.getString(ToastMessages.neutralLabel);
        builder.layoutId = LayoutIds.dialogConfirm;
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        return builder;
    }

    /**
     * Confirming deletes the old task through DownloadManager2.removeTask, which deletes its
     * controller and reloads the list, then starts a fresh download with the same URL, name and
     * MIME type.
     */
    public static void showRedownloadDialog(Activity activity, final String url, final String fileName, final String mimeType, final DownloadRecord task) {
        ActivityGuard.check(activity);
        DialogHelper.DialogBuilder builder = buildConfirmDialog(activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadManager2.getInstance().removeTask(task);
                DownloadManager2.getInstance().startDownload(url, fileName, mimeType);
                dialogInterface.dismiss();
            }
        };
        new DialogHelper(activity, builder).show();
    }

    /**
     * fileSize is reset before the lookup, so an empty URL leaves it at -1 and starts no task.
     */
    public void fetchFileSize(final String url) {
        fileSize = -1;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskBuilder.of(this).body(new TaskBody<DownloadHandler, String, Long>() {
            public Long run(DownloadHandler downloadHandler, TaskContext taskContext, String... url1) {
                HttpURLConnection conn = null;
                try {
                    // A webp data URL is measured by decoding it, without any network request.
                    if (url.contains("data:image/webp;base64,")) return WebUtils.decodeSize(url);
                    conn = (HttpURLConnection) new URL(url1[0]).openConnection();
                    conn.connect();
                    // getContentLengthLong needs API 24. Older versions use the int length, which
                    // is -1 when the server sends no length.
                    if (Build.VERSION.SDK_INT >= 24) {
                        return conn.getContentLengthLong();
                    }
                    return (long) conn.getContentLength();
                } catch (Exception ignored) {
                } finally {
                    // The connection is closed in every case, including after an exception, which
                    // makes the result -1.
                    if (conn != null) conn.disconnect();
                }
                return -1L;
            }
        }).callback(new TaskCallback<DownloadHandler, Long>() {
            public void onResult(DownloadHandler handler, Long length) {
                if (handler != null) {
                    handler.fileSize = length;
                    // The dialog's size text changes only for a positive length and only while
                    // that dialog is still showing, so a failed lookup leaves the unknown-size
                    // text.
                    if (handler.fileSize > 0 && handler.dialog != null && handler.dialog.isShowing()) {
                        try {
                            ((TextView) handler.dialog.findViewById(ViewIds.sizeText)).setText(Formatter.formatFileSize(handler.activity, fileSize));
                        } catch (Exception unused) {
                        }
                    }
                }
            }
        }).execute(new String[]{url});
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A second request while the dialog is open is ignored.
        if (dialog != null && dialog.isShowing()) return;
        webView.setPageTag(pageTag);
        // When the WebView reports no positive length, the size is fetched in the background and
        // filled into the dialog later.
        if (contentLength <= 0) fetchFileSize(url);
        // The suggested name comes from URLUtil.guessFileName, which uses the URL and the
        // Content-Disposition header.
        dialog = showDownloadDialog(activity, url, URLUtil.guessFileName(url, contentDisposition, null), mimeType, contentLength);
    }
}
