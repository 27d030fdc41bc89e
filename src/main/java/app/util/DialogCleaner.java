package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Tidies up after a dialog with a text field closes. */
public final class DialogCleaner {

    private DialogCleaner() {
    }

    /**
     * Hides the soft keyboard that the dialog's text field opened: from the given view's window,
     * or from the activity's window when view is null.
     */
    public static void release(View view, Activity activity) {
        View target = view != null ? view : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
