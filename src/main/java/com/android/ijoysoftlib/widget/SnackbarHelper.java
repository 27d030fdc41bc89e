package com.android.ijoysoftlib.widget;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a snackbar with one action over an activity, and lets the caller lift it above the bottom
 * of the screen.
 */
public class SnackbarHelper {

    private final Snackbar snackbar;

    private SnackbarHelper(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarHelper show(Activity activity, CharSequence message, CharSequence actionText,
                                      View.OnClickListener actionListener) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, actionListener);
        // The fade animation leaves the translation alone, so setOffset keeps its place.
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        snackbar.show();
        return new SnackbarHelper(snackbar);
    }

    /**
     * Moves the snackbar up by offset pixels from its place at the bottom.
     */
    public SnackbarHelper setOffset(int offset) {
        snackbar.getView().setTranslationY(-offset);
        return this;
    }
}
