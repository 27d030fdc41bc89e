/*
 * Collects a feedback report and hands it to an email app as a send with several attachments.
 * Callers set fields through the chained setters, fill the mutable lists returned by getImages and
 * getCategories, and can pick images with pickImages, routing the result through
 * handleImageResult. submit goes ahead only when no send is running, the network is connected and
 * the form is valid. It then builds the message on BackgroundExecutor: a body with device details,
 * attachments made of the images plus a logcat dump, and finally a chooser posted through
 * DelayedExecutor, which also clears the sending flag. The authority must be set, because
 * picked-image and log URIs are built from it whenever VersionUtils.needsContentUri is true.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import app.res.value.StringRes;
import executor.BackgroundExecutor;
import resolver.IntentFileResolver;
import util.AppConfig;
import util.Callbacks.UriCallback;
import app.util.DelayedExecutor;
import app.util.DisplayUtils;
import util.NetworkUtils;
import util.PackageUtils;
import util.StorageUtils;
import app.util.ToastUtil;
import util.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackManager {
    private final Activity activity;
    /**
     * Raw list of category strings, read back as List<String> when buildEmailBody appends them.
     */
    private final List categories;
    /**
     * Raw list of Uri objects that callers add to through getImages; it is copied first into the
     * attachment list.
     */
    private final List images;
    private String appName;
    private String appVersion;
    private String authority;
    private String content;
    private String email;
    private String other;
    /**
     * Set by submit and cleared by launchChooser, so repeated submits while the background build
     * runs are ignored.
     */
    private boolean sending;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        categories = new ArrayList();
        images = new ArrayList();
    }

    // 创建日志文件uri
    private Uri createLogUri() {
        String logFilePath = StorageUtils.getRootPath() + "log/recent_app.log";
        StorageUtils.createFile(logFilePath, true);
        try {
            // 把本进程最近200行logcat写入日志文件
            int pid = android.os.Process.myPid();
            // The URI is returned right after exec starts logcat, without waiting for it; if exec
            // throws, the error is only logged and the URI still points at the created file.
            String command = "logcat -d -t 200 --pid=" + pid + " -f " + logFilePath;
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            AppConfig.logError("FeedbackManager", e);
        }
        return getFileUri(new File(logFilePath));
    }

    private Uri getFileUri(File file) {
        // needsContentUri chooses between a FileProvider content URI, which needs authority, and a
        // plain file URI; the chosen form is what the mail app receives.
        return VersionUtils.needsContentUri() ? FileProvider.getUriForFile(activity, authority, file) : Uri.fromFile(file);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. For example,
     * with both email and content null the user sees only the email error. Seven images fail the
     * last check; six pass.
     */
    private boolean validateForm() {
        String errorMsg = null;
        if (email == null) {
            errorMsg = "Error : Feedback email is null";
        } else if (appName == null) {
            errorMsg = "Error : App name is null";
        } else if (appVersion == null) {
            errorMsg = "Error : App version is null";
        } else if (content == null) {
            errorMsg = "Error : Feedback content is null";
        } else if (authority == null) {
            errorMsg = "Error : FileProviderAuthority content is null";
        } else if (images.size() > 6) {
            errorMsg = "Error : Feedback images is too many";
        }
        if (errorMsg != null) {
            ToastUtil.showToast(activity, errorMsg);
        }
        return errorMsg == null;
    }

    private String buildEmailBody() {
        StringBuilder body = new StringBuilder();
        // screenSize is read below as width, then height; smallestScreenWidthDp supplies the sw
        // value.
        int[] screenSize = DisplayUtils.getScreenSize(activity, true, false);
        int screenWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        long memoryAllSize = StorageUtils.getMemoryAllSize(activity);
        long memoryMaxSize = StorageUtils.getMemoryMaxSize(activity);
        // Produces, for example, the content, four line breaks, then "System info(version V, model
        // M, android vR, screen 1080x2400_sw411dp, memory A/B, language eng". getISO3Language
        // gives a three-letter code.
        body.append(content).append("\n\n\n\n").append("System info(").append("version ").append(appVersion).append(", ").append("model ").append(Build.MODEL).append(", ").append("android v").append(Build.VERSION.RELEASE).append(", ").append("screen ").append(screenSize[0]).append("x").append(screenSize[1]).append("_sw").append(screenWidthDp).append("dp").append(", ").append("memory ").append(formatSize(activity, memoryAllSize)).append("/").append(formatSize(activity, memoryMaxSize)).append(", ").append("language ").append(Locale.getDefault().getISO3Language());
        if (other != null) {
            body.append(", other ").append(other);
        }
        body.append(")");
        if (!categories.isEmpty()) {
            body.append("\n\n").append("Category : ");
            for (String category : (List<String>) categories) {
                body.append(category).append(",");
            }
            // Removes the trailing comma left by the loop; for example, categories [ui, crash]
            // give "Category : ui,crash".
            body.deleteCharAt(body.length() - 1);
        }
        return body.toString();
    }

    private ArrayList collectAttachments() {
        ArrayList attachments = new ArrayList(images);
        // The log URI goes after the images, so a non-null log URI alone makes the attachment list
        // non-empty.
        Uri logUri = createLogUri();
        if (logUri != null) {
            attachments.add(logUri);
        }
        return attachments;
    }

    // 选择图片回调
    private void handleImagePicked(Intent data, UriCallback callback) {
        // Runs on the background thread started by handleImageResult. If resolution fails, the
        // pick is dropped and the callback is never invoked.
        IntentFileResolver.ResolveResult result = IntentFileResolver.resolve(activity, data, null);
        if (result.isSuccess()) {
            Uri imageUri = getFileUri(new File(result.getPath()));
            // The callback is posted through DelayedExecutor rather than called directly on the
            // worker thread.
            DelayedExecutor.getInstance().post(() -> deliverUri(callback, imageUri));
        }
    }

    // 回调图片uri
    private static void deliverUri(UriCallback callback, Uri uri) {
        callback.onResult(uri);
    }

    /** 反馈邮件的图片附件，最多6张 */
    public List getImages() {
        return images;
    }

    public List getCategories() {
        return categories;
    }

    /**
     * Returns true for request code 12309 even when the picker was cancelled, so the caller treats
     * the result as consumed; only RESULT_OK starts resolving the file off the calling thread.
     */
    public boolean handleImageResult(int requestCode, int resultCode, Intent data, UriCallback callback) {
        if (requestCode != 12309) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            BackgroundExecutor.getInstance().execute(() -> handleImagePicked(data, callback));
        }
        return true;
    }

    /**
     * Compares only the request code; result code and data are ignored, so a cancelled chooser
     * also counts.
     */
    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        return requestCode == 12310;
    }

    private void launchChooser(Intent mailIntent) {
        // Clearing the flag here, just before the chooser opens, lets a new submit start once the
        // mail intent has been handed off.
        sending = false;
        Intent chooser = Intent.createChooser(mailIntent, "Send Email");
        activity.startActivityForResult(chooser, 12310);
    }

    private void sendEmail() {
        Intent mailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra("android.intent.extra.EMAIL", new String[]{email});
        mailIntent.putExtra("android.intent.extra.SUBJECT", appName + " Feedback");
        mailIntent.putExtra("android.intent.extra.TEXT", buildEmailBody());
        // When the package named here is installed, the intent is pinned to it, leaving the
        // chooser with that single target.
        if (PackageUtils.isInstalled(activity, "com.google.android.gm")) {
            mailIntent.setPackage("com.google.android.gm");
        }
        ArrayList attachments = collectAttachments();
        if (!attachments.isEmpty()) {
            mailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
        }
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION; it lets the receiving app read the content
        // URIs in EXTRA_STREAM.
        mailIntent.addFlags(1);
        // sendEmail runs on BackgroundExecutor, so the chooser launch is posted through
        // DelayedExecutor rather than started from the worker.
        DelayedExecutor.getInstance().post(() -> launchChooser(mailIntent));
    }

    public String formatSize(Context context, long size) {
        String fileSize = Formatter.formatFileSize(context, size);
        // Upper-cases the localized size, for example "512 kB" becomes "512 KB"; a null result
        // passes through unchanged.
        return fileSize != null ? fileSize.toUpperCase() : fileSize;
    }

    public void pickImages() {
        boolean launched = false;
        // The photo-picker action needs API 30 with SDK extension version 2 or later. Each
        // fallback runs only if the previous launch threw, trying GET_CONTENT and then PICK, all
        // with request code 12309, which handleImageResult matches.
        if (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2) {
            try {
                Intent intent = new Intent("android.provider.action.PICK_IMAGES");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                AppConfig.logError("FeedbackManager", e);
            }
        }
        if (!launched) {
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                AppConfig.logError("FeedbackManager", e);
            }
        }
        if (!launched) {
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                AppConfig.logError("FeedbackManager", e);
            }
        }
        // Reached only when all three launches failed.
        if (!launched) {
            ToastUtil.showToastRes(this.activity, StringRes.pickImageFailed);
        }
    }

    public void submit() {
        // The order matters: the sending guard comes first and validateForm last, so validation
        // toasts appear only when connected and idle. A submit made while offline is dropped
        // without any message.
        if (!sending && NetworkUtils.isConnected() && validateForm()) {
            this.sending = true;
            BackgroundExecutor.getInstance().execute(() -> sendEmail());
        }
    }

    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackManager setEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackManager setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
