package util;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * Puts the service in the foreground with the notification. The foreground-service type (a
     * ServiceInfo.FOREGROUND_SERVICE_TYPE_* value) is passed on from Android 10, which added it.
     */
    public static void startForeground(Service service, int id, Notification notification, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, type);
        } else {
            service.startForeground(id, notification);
        }
    }
}
