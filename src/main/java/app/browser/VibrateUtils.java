/*
 * Vibrates the device once for the given milliseconds through the system Vibrator service.
 */
package app.browser;

import android.content.Context;
import android.os.Vibrator;

public abstract class VibrateUtils {

    public static void vibrate2(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

}
