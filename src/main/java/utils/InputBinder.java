package utils;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;

public final class InputBinder {

    private InputBinder() {
    }

    /** Gives the field the focus and opens the keyboard for it when the screen shows. */
    public static void bind(EditText editText, Activity activity) {
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
