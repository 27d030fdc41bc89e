package app.brightness;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0-255 scale of the system setting.
 */
public final class BrightnessUtils {

    private BrightnessUtils() {
    }

    /** The system brightness, 0 to 255; 255 when it cannot be read. */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the brightness of the activity's window only. A negative value (-1) lets the window follow
     * the system brightness again; 0 to 255 is an own level.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / 255f;
        activity.getWindow().setAttributes(attributes);
    }
}
