package app.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import app.resids.DrawableIds;

/**
 * Groups MIME types into the download list's file categories: "image", "video", "audio", "text",
 * "pdf", the APK MIME type itself, and "other".
 */
public final class MimeTypeUtil {

    public static final String APK = "application/vnd.android.package-archive";

    private MimeTypeUtil() {
    }

    public static String toCategory(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "other";
        }
        if (mimeType.startsWith("image")) {
            return "image";
        }
        if (mimeType.startsWith("video")) {
            return "video";
        }
        if (mimeType.startsWith("audio")) {
            return "audio";
        }
        if (mimeType.startsWith("text")) {
            return "text";
        }
        if (mimeType.equals(APK)) {
            return APK;
        }
        if (mimeType.contains("pdf")) {
            return "pdf";
        }
        return "other";
    }

    public static String getCategory(String mimeType) {
        return toCategory(mimeType);
    }

    /** The icon of a file category. */
    public static int getCategoryIcon(String category) {
        switch (category) {
            case "image":
                return DrawableIds.fileTypeImageIcon;
            case "video":
                return DrawableIds.fileTypeVideoIcon;
            case "audio":
                return DrawableIds.fileTypeAudioIcon;
            case "text":
                return DrawableIds.fileTypeTextIcon;
            case "pdf":
                return DrawableIds.fileTypePdfIcon;
            case APK:
                return DrawableIds.fileTypeApkIcon;
            default:
                return DrawableIds.fileTypeOtherIcon;
        }
    }

    /**
     * Shows the category icon of mimeType; an image or video whose path is a saved file shows a
     * thumbnail of the file instead, with the icon while it loads.
     */
    public static void loadFileIcon(Activity activity, ImageView imageView, String mimeType, String path) {
        String category = toCategory(mimeType);
        int icon = getCategoryIcon(category);
        boolean media = "image".equals(category) || "video".equals(category);
        if (media && path != null && new File(path).isFile() && !activity.isDestroyed()) {
            Glide.with(activity).load(new File(path)).placeholder(icon).error(icon).centerCrop().into(imageView);
        } else {
            if (!activity.isDestroyed()) {
                Glide.with(activity).clear(imageView);
            }
            imageView.setImageResource(icon);
        }
    }
}
