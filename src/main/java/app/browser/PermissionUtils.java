package app.browser;

import android.app.Activity;

import app.web.util.WebUtils;
import dialog.DialogHelper;
import helper.PermissionHelper;

/**
 * Runtime permissions by the names the screens use: "image" for reading pictures; any other name
 * ("" at the callers) asks about writing downloads. Types and request codes are those of
 * PermissionHelper.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Activity activity, String permission) {
        if ("image".equals(permission)) {
            return PermissionHelper.hasPermission(activity, permission);
        }
        return WebUtils.hasStoragePermission(activity);
    }

    public static void requestPermission(Activity activity, int type) {
        PermissionHelper.requestPermission(activity, type);
    }

    /** The dialog that tells the permission of this type was denied and offers the settings. */
    public static DialogHelper.DialogBuilder buildPermissionDialog(Activity activity, int type) {
        return PermissionHelper.getDeniedMessage(activity, type);
    }
}
