package app.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Paints the strip of a layout that lies under the status bar, for windows whose content is drawn
 * behind a transparent bar. The strip is drawn in the root's overlay, as tall as the status bar
 * inset the root receives (nothing when the root does not reach under the bar), so the root's own
 * background and padding are left alone.
 */
public final class StatusBarTinter {

    private static final Map<View, ColorDrawable> STRIPS = new WeakHashMap<>();

    private StatusBarTinter() {
    }

    public static void tint(View root, int color) {
        ColorDrawable strip = STRIPS.get(root);
        if (strip == null) {
            ColorDrawable newStrip = new ColorDrawable();
            root.getOverlay().add(newStrip);
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                newStrip.setBounds(0, 0, v.getWidth(), insets.getSystemWindowInsetTop());
                return ViewCompat.onApplyWindowInsets(v, insets);
            });
            root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    newStrip.setBounds(0, 0, right - left, newStrip.getBounds().height()));
            ViewCompat.requestApplyInsets(root);
            STRIPS.put(root, newStrip);
            strip = newStrip;
        }
        strip.setColor(color);
    }

    public static void applyColor(View root, int color) {
        tint(root, color);
    }

    /** Tints the status bar strip and gives the navigation bar's background view its colour. */
    public static void applyColors(View root, int statusBarColor, int navigationBarColor, View navigationBarBackground) {
        tint(root, statusBarColor);
        navigationBarBackground.setBackgroundColor(navigationBarColor);
    }
}
