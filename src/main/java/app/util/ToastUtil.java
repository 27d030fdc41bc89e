package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts from a string resource or a text. A call from a background thread is
 * posted to the main thread, since a toast can only be shown from a looper thread.
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        showText(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        showText(context, text);
    }

    public static void showToastText(Context context, String text) {
        showText(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showText(context, text);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        display(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(Context context, int resId) {
        display(context, context.getString(resId), Toast.LENGTH_LONG, false);
    }

    /** A short toast in the middle of the screen (text toasts ignore the gravity from API 30). */
    public static void showCenter(Context context, int resId) {
        display(context, context.getString(resId), Toast.LENGTH_SHORT, true);
    }

    private static void display(Context context, CharSequence text, int duration, boolean center) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> display(context, text, duration, center));
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
