package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers: backgrounds, visibility, posting and window insets.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * Gives an input field its focus-tinted underline drawable (accent while focused), which is
     * what every caller of the cursor and tint names passes.
     */
    public static void applyCursorTint(EditText editText, Drawable drawable) {
        setBackground(editText, drawable);
    }

    public static void setCursorColor(EditText editText, Drawable drawable) {
        applyCursorTint(editText, drawable);
    }

    public static void setCursorDrawable(EditText editText, Drawable drawable) {
        applyCursorTint(editText, drawable);
    }

    public static void tintEditText(EditText editText, Drawable drawable) {
        applyCursorTint(editText, drawable);
    }

    public static void applyTint(EditText editText, Drawable drawable) {
        applyCursorTint(editText, drawable);
    }

    /** GONE when gone is true, VISIBLE otherwise. */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setHidden(View view, boolean hidden) {
        setGone(view, hidden);
    }

    public static void setVisible(View view, boolean visible) {
        setGone(view, !visible);
    }

    /** Runs the action on the main thread once the view has been laid out. */
    public static void post(View view, Runnable action) {
        view.post(action);
    }

    /**
     * Pads the view by the system bar insets it receives, on top of its own padding, for a window
     * drawn behind the bars. The bottom inset is added only when includeBottom is true.
     */
    public static void applyInsets(View view, boolean includeBottom) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
                    right + insets.getSystemWindowInsetRight(),
                    bottom + (includeBottom ? insets.getSystemWindowInsetBottom() : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
