package loading;

import android.app.Activity;

import dialog.DialogHelper;

/**
 * The one loading dialog a screen shows while it waits for an answer.
 */
public final class LoadingHelper {

    private static DialogHelper loading;

    private LoadingHelper() {
    }

    /** Shows the dialog the builder describes, in place of any loading dialog still shown. */
    public static void showLoading(Activity activity, DialogHelper.Builder builder) {
        hideLoading();
        loading = new DialogHelper(activity, builder);
        loading.show();
    }

    public static boolean isShowing() {
        return loading != null && loading.isShowing();
    }

    /** Closes the loading dialog; nothing happens when none is shown. */
    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
