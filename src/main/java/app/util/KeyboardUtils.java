package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void show(View view, Context context) {
        showKeyboard(view, context);
    }

    /**
     * Closes the keyboard opened for the view. With no view, the keyboard of the activity's window
     * is closed (the focused view's, or the window's when nothing has focus).
     */
    public static void hideKeyboard(View view, Context context) {
        IBinder token = null;
        if (view != null) {
            token = view.getWindowToken();
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focused = activity.getCurrentFocus();
            token = (focused != null ? focused : activity.getWindow().getDecorView()).getWindowToken();
        }
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void hide(View view, Context context) {
        hideKeyboard(view, context);
    }
}
