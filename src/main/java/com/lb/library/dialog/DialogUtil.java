package com.lb.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

    /**
     * Builds a dialog from the params and shows it over the activity. A button click runs its
     * listener and then closes the dialog.
     */
    public static void showDialog(Activity activity, DialogParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(params.title);
        builder.setMessage(params.message);
        if (params.contentView != null) {
            builder.setView(params.contentView);
        }
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, params.negativeListener);
        }
        builder.setOnDismissListener(params.dismissListener);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(params.cancelable);
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        dialog.show();
    }
}
