package app.web.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.Manifest;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.Map;

import app.res.NotifyIcons;
import app.download.DownloadManager2;
import app.model.DownloadRecord;

import dialog.DialogHelper;
import net.fast.web.browser.R;
import util.AppConfig;
import helper.PermissionHelper;
import app.util.ToastUtil;

/**
 * Helpers of the web layer: handing links to other apps, reading MIME types and file names,
 * and the look of the dialogs the web view client shows.
 */
public final class WebUtils {

    private WebUtils() {
    }

    /** Opens the dialer for a tel: URL; false when no app can dial. */
    public static boolean openDialer(Activity activity, String telUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens a mail app for a mailto: URL with its address, subject and body; false when none can. */
    public static boolean launchMailto(Activity activity, String mailtoUrl) {
        try {
            MailTo mailTo = MailTo.parse(mailtoUrl);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (mailTo.getTo() == null ? "" : mailTo.getTo())));
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isImageMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudioMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** Resources of other types are not offered in the page's link list; this notes them in the debug log. */
    public static void handleOtherMime(String mimeType) {
        AppConfig.debug("WebUtils", "not listed for download: " + mimeType);
    }

    /** The MIME type and the file name of the resource at url, as {mimeType, fileName}. */
    public static String[] parseFileInfo(String url, String mimeType) {
        return new String[]{mimeType, URLUtil.guessFileName(url, null, mimeType)};
    }

    public static DialogHelper.DialogBuilder createDialogBuilder(Activity activity) {
        return DialogHelper.DialogBuilder.create(activity);
    }

    /** The cursor of the dialogs' text fields: a 2 dp bar in the accent colour. */
    public static Drawable getEditTextColor(Resources resources) {
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(resources.getColor(R.color.accent, null));
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());
        cursor.setSize(width, 1);
        return cursor;
    }

    /** Opens url in the app of packageName; false when that app is not installed or refuses it. */
    public static boolean openInApp(Activity activity, String packageName, String url) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            activity.startActivity(intent);
            return true;
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /** Starts the app an intent:// URL names; false when the URL is malformed or no app takes it. */
    public static boolean handleIntentUrl(Activity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The app that would open url, or null when none would. */
    public static ResolveInfo resolveActivity(PackageManager packageManager, String url) {
        return packageManager.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static void openExternal(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * name itself when no file of that name is in folder, else the first free "base (n).ext",
     * so "a.txt" becomes "a (1).txt", then "a (2).txt".
     */
    public static String uniqueFileName(String folder, String name) {
        if (!new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    /**
     * Shows the task's state in its own notification: a progress bar while it waits or loads,
     * "paused" with the share done when paused or failed, and "open" once finished. ids maps each
     * task's tag to its notification id.
     */
    @SuppressWarnings("unchecked")
    public static void updateNotification(Context context, NotificationManager manager, Map ids, DownloadRecord task) {
        if (manager == null || task == null) {
            return;
        }
        Integer id = (Integer) ids.get(task.tag);
        if (id == null) {
            id = 17000 + ids.size();
            ids.put(task.tag, id);
        }
        String channel = "download";
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
        int percent = (int) (task.progress * 100);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(NotifyIcons.DEFAULT)
                .setContentTitle(task.fileName)
                .setOnlyAlertOnce(true);
        DownloadManager2.PendingIntentProvider intents = DownloadManager2.getInstance().getPendingIntentProvider();
        builder.setContentIntent(intents.getOpenIntent(task.tag));
        if (task.status == 5) {
            builder.setContentText(context.getString(R.string.open)).setAutoCancel(true);
        } else if (task.status == 3 || task.status == 4) {
            builder.setContentText(context.getString(R.string.statusPaused) + "  " + percent + "%");
            addAction(builder, context.getString(R.string.download_continue), intents.getContinueIntent(task.tag));
        } else {
            builder.setOngoing(true)
                    .setContentText(percent + "%")
                    .setProgress(100, percent, task.totalSize <= 0);
            addAction(builder, context.getString(R.string.download_pause), intents.getCancelIntent(task.tag));
        }
        Notification notification = builder.build();
        manager.notify(id, notification);
    }

    /** Adds a button unless the provider offers no intent for it. */
    private static void addAction(NotificationCompat.Builder builder, String label, android.app.PendingIntent intent) {
        if (intent != null) {
            builder.addAction(0, label, intent);
        }
    }

    /** Whether downloads may be written: always on Android 10 and newer, else with WRITE_EXTERNAL_STORAGE. */
    public static boolean hasStoragePermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Tells the user where a download that is starting will be saved. */
    public static void showStorageTip(Activity activity) {
        ToastUtil.show(activity, R.string.download_storage_tip);
    }

    /** The size in bytes of the data in a base64 data: link (the part after the first comma). */
    public static long decodeSize(String dataUrl) {
        String data = dataUrl.substring(dataUrl.indexOf(',') + 1).trim();
        int padding = data.endsWith("==") ? 2 : data.endsWith("=") ? 1 : 0;
        return data.length() * 3L / 4 - padding;
    }
}
