/*
 * Sets a view's background drawable, passing it straight to View.setBackground.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
