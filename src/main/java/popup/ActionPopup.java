package popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short message at the bottom of the screen with one action button, gone after its duration.
 */
public class ActionPopup {

    public interface OnActionClickListener {
        void onClick(View v);
    }

    private final Snackbar snackbar;

    private ActionPopup(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /** context must be an activity; duration is in milliseconds. */
    public static ActionPopup make(Context context, CharSequence message, CharSequence action, int duration,
                                   final OnActionClickListener listener) {
        View root = ((Activity) context).findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(duration);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return new ActionPopup(snackbar);
    }

    public void show() {
        snackbar.show();
    }
}
