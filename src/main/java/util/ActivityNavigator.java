package util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Starts activities and registers receivers the way each Android version asks for.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * From Android 13 on, a runtime receiver must say whether other apps may send to it;
     * exported says so. Earlier versions register it plainly.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Opens the screen the intent names from the given activity. */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }
}
