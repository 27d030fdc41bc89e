/*
 * Maps a permission type to the permission names to check or request, and builds the dialog
 * parameters shown after a denial. requestPermission and the "image" and "video" checks of
 * hasPermission both take their arrays from permissionsOf. A check made that way therefore asks
 * about the same names a request of that type asked for. getDeniedMessage only fills a
 * DialogHelper.DialogBuilder; the caller shows it.
 */
package helper;

import net.fast.web.browser.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.DialogHelper;

/**
 * Checks and requests runtime permissions by type: 0, 3 and 4 storage (3 for downloads), 1 images,
 * 2 backups ("video"),
 * and location. A request of type t uses request code 3000 + 2t and reaches the activity's
 * permission callbacks under it; the settings page opened from the denied dialog returns with
 * 3001 + 2t. Location uses 3050 and 3051.
 */
public class PermissionHelper {

    /**
     * Traced through the formulas, download gives request code 3006 and settings code 3007, while
     * location's 25 is what yields 3050 and 3051.
     */
    private static final int TYPE_DOWNLOAD = 3;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_LOCATION = 25;

    /**
     * @param permission a permission name, "image" for reading images, or "video" for the
     *                   storage of backups (type 2)
     */
    public static boolean hasPermission(Context context, String permission) {
        if ("image".equals(permission)) {
            return isGranted(context, permissionsOf(TYPE_IMAGE));
        }
        if ("video".equals(permission)) {
            return isGranted(context, permissionsOf(TYPE_VIDEO));
        }
        // Any other string is checked as one permission name.
        return isGranted(context, new String[]{permission});
    }

    public static boolean hasLocationPermission(Context context) {
        // Coarse location alone counts as granted here, although a location request asks for fine
        // and coarse together.
        return isGranted(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public static void requestPermission(Activity activity, int type) {
        // All permissions of the type go into one request; for example, images (type 1) are
        // requested under 3000 + 2 * 1 = 3002.
        ActivityCompat.requestPermissions(activity, permissionsOf(type), 3000 + type * 2);
    }

    /**
     * Requests the storage permission for downloads.
     */
    public static void requestPermission(Activity activity) {
        requestPermission(activity, TYPE_DOWNLOAD);
    }

    public static void requestLocationPermission(Activity activity) {
        requestPermission(activity, TYPE_LOCATION);
    }

    /**
     * Dialog parameters telling that the permission of this type was denied. Its positive button
     * opens this app's settings page for result 3001 + 2 * type.
     */
    public static DialogHelper.DialogBuilder getDeniedMessage(final Activity activity,
                                                              final int type) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.permission_required);
        // Image and location each get their own message; every other type, downloads and backups
        // included, gets the storage message.
        builder.message = activity.getString(type == TYPE_IMAGE ? R.string.permission_image_message
                : type == TYPE_LOCATION ? R.string.permission_location_message : R.string.permission_storage_message);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(R.string.permission_settings);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed here because DialogHelper leaves dismissing to any button that has a
                // listener.
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // The settings page reports no permission result, only an activity result, for
                // example 3007 for downloads, so the activity can check again with hasPermission.
                activity.startActivityForResult(intent, 3001 + type * 2);
            }
        };
        return builder;
    }

    public static DialogHelper.DialogBuilder createStorageDialogParams(Activity activity,
                                                                       int type) {
        return getDeniedMessage(activity, type);
    }

    public static DialogHelper.DialogBuilder createLocationDialogParams(Activity activity) {
        return getDeniedMessage(activity, TYPE_LOCATION);
    }

    /**
     * Any type other than location, image and backups, including 0, 3 and 4, falls through to
     * write storage.
     */
    private static String[] permissionsOf(int type) {
        if (type == TYPE_LOCATION) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        if (type == TYPE_IMAGE) {
            // From API 33 the media permission is asked instead of storage, so the name depends on
            // the device's version.
            return new String[]{Build.VERSION.SDK_INT >= 33
                    ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (type == TYPE_VIDEO) {
            return new String[]{Build.VERSION.SDK_INT >= 33
                    ? Manifest.permission.READ_MEDIA_VIDEO
                    : Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True only when every name in the array is granted, stopping at the first that is not; an
     * empty array gives true.
     */
    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
