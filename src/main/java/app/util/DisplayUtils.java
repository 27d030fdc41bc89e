package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen size, orientation and size-class queries.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    /** A large or extra-large screen layout counts as a tablet. */
    public static boolean isTablet(Configuration configuration) {
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources().getConfiguration());
    }

    /** The width available to the app in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The given fraction of the screen width, e.g. 0.9 of 1080 px gives 972 px. */
    public static int getWidthByRatio(Context context, float ratio) {
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getScreenWidthPercent(Context context, float ratio) {
        return getWidthByRatio(context, ratio);
    }

    public static int getScreenWidthByRatio(Context context, float ratio) {
        return getWidthByRatio(context, ratio);
    }

    /**
     * {width, height} of the screen in pixels. With real, the whole display including the system
     * bars; otherwise the part available to the app. With shortFirst, the shorter side comes first
     * whatever the orientation.
     */
    public static int[] getScreenSize(Context context, boolean real, boolean shortFirst) {
        int width;
        int height;
        if (real) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        if (shortFirst && width > height) {
            return new int[]{height, width};
        }
        return new int[]{width, height};
    }

    /** The y to pass to Canvas.drawText so that the text is vertically centred on centerY. */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
