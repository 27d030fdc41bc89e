/*
 * FrameLayout whose background is a GradientDrawable with 6dp rounded corners. The background
 * colour and stroke are written into that drawable rather than replacing it, so the rounded shape
 * stays. Clipping to the outline also rounds the children's corners.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout drawn as a rounded card: its background colour fills a rounded rectangle, and an
 * optional stroke outlines it.
 */
public class RoundFrameLayout extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();
    private int strokeWidth;
    private int strokeColor;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        // Transparent until setBackgroundColor is called.
        background.setColor(0);
        setBackground(background);
        setClipToOutline(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so the colour fills the rounded drawable; the inherited call would replace
        // the background with a plain rectangle.
        background.setColor(color);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        // setStroke takes width and colour together, so each setter keeps the other's last value
        // in a field.
        background.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        background.setStroke(strokeWidth, strokeColor);
    }
}
