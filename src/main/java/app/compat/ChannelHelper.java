package app.compat;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Builds notification channels (API 26 and higher).
 */
public class ChannelHelper {

    /** A channel with the given id, user-visible name and importance (NotificationManager.IMPORTANCE_*). */
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
