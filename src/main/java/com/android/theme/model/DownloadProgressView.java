/*
 * Draws a small circular download indicator whose look depends on one of four state constants: a
 * ring with a down arrow, a ring with two clock hands, a ring with a progress arc and percentage
 * text, or nothing. onSizeChanged computes the square bounds that every ring and arc uses, and
 * onDraw dispatches to one helper per state. Each setter stores its value and calls invalidate, so
 * the next draw picks up the change.
 */
package com.android.theme.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.util.DisplayUtils;

public class DownloadProgressView extends View {
    private int state = STATE_DOWNLOAD;
    /**
     * Fraction from 0 to 1; the arc sweep is progress * 360 degrees.
     */
    private float progress = 0;
    private String progressText = "0%";
    private int defaultColor = 0xccffffff;
    private int progressColor = 0xff40ff88;
    private Paint strokePaint;
    private Paint textPaint;
    private RectF arcBounds;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2dp converted to pixels, so lines keep the same physical thickness
        // across screen densities.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // setTextSize reads textPaint, so this call must come after textPaint is created.
        setTextSize(10);

        arcBounds = new RectF();
    }

    private void drawDownArrow(Canvas canvas) {
        float lineLength = getHeight() * 0.4f;
        float topY = (getHeight() - lineLength) / 2.0f;
        float bottomY = (getHeight() + lineLength) / 2.0f;
        float centerX = getWidth() / 2;
        canvas.drawLine(centerX, topY, centerX, bottomY, strokePaint);
        // The arrowhead legs are a fixed 10 pixels, not scaled by density or view size.
        float offset = 10.0f;
        canvas.drawLine(centerX, bottomY, centerX - offset, bottomY - offset, strokePaint);
        canvas.drawLine(centerX, bottomY, centerX + offset, bottomY - offset, strokePaint);
    }

    private void drawProgressArc(Canvas canvas) {
        strokePaint.setColor(progressColor);
        // Android measures angles clockwise from three o'clock, so 270 starts at twelve o'clock;
        // progress 0.25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(arcBounds, 270, progress * 360f, false, strokePaint);
        if (null != progressText) {
            textPaint.setColor(defaultColor);
            canvas.drawText(progressText, getWidth() / 2, DisplayUtils.getTextBaseline(textPaint, getHeight() / 2), textPaint);
        }
    }

    private void drawClockHands(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        float length1 = getHeight() * 0.25f;
        float length2 = getHeight() * 0.28f;
        canvas.drawLine(centerX, centerY, centerX, centerY - length1, strokePaint);
        canvas.save();
        // save and restore confine the 115-degree clockwise rotation to the second, longer hand,
        // so the first hand stays vertical.
        canvas.rotate(115, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - length2, strokePaint);
        canvas.restore();
    }

    public static final int STATE_DOWNLOAD = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_COMPLETED = 3;

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The completed state draws nothing; setState also hides the view in that state.
        if (3 == this.state) {
            return;
        }
        // The colour is reset on every draw because drawProgressArc leaves strokePaint set to
        // progressColor.
        strokePaint.setColor(defaultColor);
        canvas.drawArc(arcBounds, 270, 360, false, strokePaint);
        if (this.state == STATE_DOWNLOAD) {
            drawDownArrow(canvas);
        } else if (STATE_WAITING == this.state) {
            drawClockHands(canvas);
        } else if (STATE_PROGRESS == this.state) {
            drawProgressArc(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is the side of the largest square inside the padding, centred in the full view; for
        // w=100, h=80 and padding 10 on every side, size is min(80, 60)=60 and the bounds are (20,
        // 10, 80, 70).
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        arcBounds.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The percentage is truncated, not rounded: 0.456 gives 45%.
        progressText = (int) (progress * 100) + "%";
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == STATE_COMPLETED) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    public void setTextSize(int sp) {
        // Converts scale-independent pixels using the display metrics, so the text follows the
        // font scale setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }
}
