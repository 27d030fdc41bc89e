package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.res.NotifyIcons;
import net.fast.web.browser.R;

/**
 * Builders for the notification of the download service, on the same "download" channel as the
 * notifications of the download tasks.
 */
public class NotificationFactory {
    private static final String CHANNEL = "download";
    private static volatile NotificationFactory instance;

    private NotificationFactory() {
    }

    public static NotificationFactory getInstance() {
        if (instance == null) {
            synchronized (NotificationFactory.class) {
                if (instance == null) {
                    instance = new NotificationFactory();
                }
            }
        }
        return instance;
    }

    /** A quiet "Downloads" notification, creating its channel first on Android 8 and later. */
    public NotificationCompat.Builder getBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(NotifyIcons.DEFAULT)
                .setContentTitle(context.getString(R.string.downloads))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }
}
