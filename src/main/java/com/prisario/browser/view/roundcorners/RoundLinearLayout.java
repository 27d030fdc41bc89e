/*
 * LinearLayout whose outline is a 6dp rounded rectangle, and whose content, children included, is
 * clipped to it. After the children are drawn, dispatchDraw strokes the same rounded rectangle on
 * top. It does so only once setStrokeColor has set a non-zero colour.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout clipped to a rounded rectangle, with a stroke drawn over its edge. The stroke is
 * drawn by the view itself, so it stays when the background is replaced.
 */
public class RoundLinearLayout extends LinearLayout {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strokeBounds = new RectF();
    private final float radius;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The same radius is used for the clip outline and the stroke, so the stroke follows the
        // clipped edge.
        radius = 6 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0);
        setWillNotDraw(false);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read from the view's current size when the outline is requested, so it follows
                // resizing.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The stroke is drawn after the children, so they cannot cover it.
        super.dispatchDraw(canvas);
        // Colour 0, the starting value, means no stroke is drawn.
        if (strokePaint.getColor() != 0) {
            // Inset by half the one-density-pixel stroke, so the line lies fully inside the clip.
            float half = strokePaint.getStrokeWidth() / 2;
            strokeBounds.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(strokeBounds, radius, radius, strokePaint);
        }
    }
}
