package permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Permissions that some vendor systems add on top of Android's and that apps cannot request, only
 * send the user to settings for. The one type known is TYPE_SHORTCUT: creating home screen
 * shortcuts.
 */
public class PermissionManager {
    public static final int TYPE_SHORTCUT = 16;
    /** MIUI's app op for installing shortcuts. */
    private static final int OP_INSTALL_SHORTCUT = 10017;

    private static final PermissionManager instance = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * MIUI tells the state through its app op. Huawei, Honor, vivo and OPPO systems have the
     * permission but do not tell its state, which gives UNKNOWN. Other systems have no such
     * permission, so it counts as granted.
     */
    public PermissionStatus checkPermission(Activity activity, int type) {
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        int status;
        if (manufacturer.contains("XIAOMI")) {
            status = checkOp(activity, OP_INSTALL_SHORTCUT);
        } else if (manufacturer.contains("HUAWEI") || manufacturer.contains("HONOR")
                || manufacturer.contains("VIVO") || manufacturer.contains("OPPO")) {
            status = PermissionStatus.UNKNOWN;
        } else {
            status = PermissionStatus.GRANTED;
        }
        return new PermissionStatus(type, status);
    }

    /** Opens this app's page of the system settings, where the permissions are switched. */
    public void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** checkOpNoThrow(int, int, String) is hidden, so it is reached through reflection. */
    private static int checkOp(Activity activity, int op) {
        try {
            AppOpsManager manager = activity.getSystemService(AppOpsManager.class);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), activity.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return PermissionStatus.GRANTED;
            }
            return mode == AppOpsManager.MODE_IGNORED ? PermissionStatus.DENIED : PermissionStatus.UNKNOWN;
        } catch (Exception e) {
            return PermissionStatus.UNKNOWN;
        }
    }
}
