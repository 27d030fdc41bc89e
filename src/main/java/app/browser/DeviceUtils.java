package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import app.util.DisplayUtils;
import dialog.DialogHelper;
import helper.PermissionHelper;
import util.AppContextHolder;

/** The device's form and the permission dialogs of the screens that need them. */
public final class DeviceUtils {

    /** PermissionHelper's type for location. */
    private static final int TYPE_LOCATION = 25;

    private DeviceUtils() {
    }

    public static boolean isTablet() {
        return DisplayUtils.isTablet(AppContextHolder.getInstance().getContext());
    }

    /**
     * The device's screen size class: Configuration.SCREENLAYOUT_SIZE_SMALL (1), NORMAL (2), LARGE
     * (3), XLARGE (4), or 0 when undefined.
     */
    public static int getDeviceType() {
        return AppContextHolder.getInstance().getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getDeviceMode() {
        return getDeviceType();
    }

    /**
     * The dialog telling that the permission of this PermissionHelper type was denied; its button
     * opens the app's settings for result 3001 + 2 * type (3001 for storage, type 0).
     */
    public static DialogHelper.DialogBuilder getDialogMessage(Activity activity, int type) {
        return PermissionHelper.getDeniedMessage(activity, type);
    }

    /** The location denial dialog; its settings page returns with request code 3051. */
    public static DialogHelper.DialogBuilder getPermissionText(Activity activity) {
        return getDialogMessage(activity, TYPE_LOCATION);
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionHelper.hasLocationPermission(context);
    }

    /** Asks for the location permission; the answer comes with request code 3050. */
    public static void requestPermission(Activity activity) {
        PermissionHelper.requestLocationPermission(activity);
    }
}
