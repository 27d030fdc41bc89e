/*
 * Draws a download row's state button as a grey ring with an icon chosen by state. The icon is a
 * progress arc with pause bars, clock hands, a red mark, or a play triangle. setState and
 * setProgress only store the value and invalidate, and onDraw rebuilds the geometry each time from
 * the current size. All shapes are fitted inside the largest square centred in the view, so they
 * stay round in a view that is not square.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round state button of a download row. It takes the task status: 0 and 3 (paused) draw a
 * play triangle, 1 (waiting) clock hands, 2 (loading) the progress arc with pause
 * bars, 4 (failed) a retry mark, and 5 (finished) draws nothing.
 */
public class DownloadProgress extends View {
    /**
     * Ring, arc and icon share a 2dp stroke, sized in the constructor from the screen density.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path path = new Path();
    private int state;
    private float progress;

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0xffcccccc);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xff4a90e2);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(0xff4a90e2);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** The share downloaded, from 0 to 1. */
    public void setProgress(float progress) {
        // Clamped, so 1.4 draws a full circle and -0.2 draws no arc.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // State 5 leaves the view empty, not even the ring is drawn.
        if (state == 5) {
            return;
        }
        // The ring is inset by its own stroke width, so the stroke is not cut off at the view
        // edge.
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        // For a 100 by 60 view at density 2, size is 60 and inset is 4, which gives bounds from
        // (24, 4) to (76, 56).
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float r = bounds.width() / 2;
        canvas.drawOval(bounds, ringPaint);
        switch (state) {
            case 2:
                // Starts at -90 degrees so the arc grows clockwise from the top; a progress of
                // 0.25 sweeps 90 degrees.
                canvas.drawArc(bounds, -90, 360 * progress, false, arcPaint);
                float barWidth = r / 4;
                canvas.drawRect(cx - 2 * barWidth, cy - r / 2, cx - barWidth, cy + r / 2, iconPaint);
                canvas.drawRect(cx + barWidth, cy - r / 2, cx + 2 * barWidth, cy + r / 2, iconPaint);
                break;
            case 1:
                canvas.drawLine(cx, cy, cx, cy - r / 2, arcPaint);
                canvas.drawLine(cx, cy, cx + r / 3, cy, arcPaint);
                break;
            case 4:
                // iconPaint is shared with the pause bars and the triangle, so its colour is set
                // back to the arc colour right after drawing.
                iconPaint.setColor(0xffde1b24);
                canvas.drawRect(cx - r / 10, cy - r / 2, cx + r / 10, cy + r / 8, iconPaint);
                canvas.drawCircle(cx, cy + r / 3, r / 8, iconPaint);
                iconPaint.setColor(arcPaint.getColor());
                break;
            // Covers states 0 and 3, and any state not listed above, with the play triangle.
            default:
                path.reset();
                path.moveTo(cx - r / 4, cy - r / 2);
                path.lineTo(cx + r / 2, cy);
                path.lineTo(cx - r / 4, cy + r / 2);
                path.close();
                canvas.drawPath(path, iconPaint);
                break;
        }
    }
}
