package common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * The "lock window" setting (LockWindowStyle): 1 keeps the screen in the orientation it has,
 * any other value lets it turn with the device.
 */
public class LockScreenHelper {

    public static void applyStyle(Activity activity, int style) {
        activity.setRequestedOrientation(style == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
