/*
 * Draws three dots across the padded width, each sized from the uptime clock so they pulse in
 * turn, and requests a new frame after every draw while shown. Becoming visible invalidates to
 * restart that loop, which stops once hidden.
 */
package com.android.ijoysoftlib.view.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots that grow and shrink one after another while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;
    private static final long PERIOD = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 24 dp tall and twice as wide; resolveSize lets the parent's spec override
        // it.
        int defaultHeight = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultHeight * 2, widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOTS;
        // Each dot gets a third of the width, and its largest radius is 80% of half the smaller of
        // cell and height, leaving gaps.
        float maxRadius = Math.min(cell, height) / 2f * 0.8f;
        float centerY = getPaddingTop() + height / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < DOTS; i++) {
            // Each dot runs the same pulse, a third of a period after the previous one.
            float phase = ((time + i * PERIOD / DOTS) % PERIOD) / (float) PERIOD;
            // Scale is 1 at phase 0 and 0.3 at phase 0.5; for i=1 at time 0, phase is 250/750,
            // cos(π/3) is 0.5, so scale is 0.65.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.cos(Math.PI * phase));
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), centerY, maxRadius * scale, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
