package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small count badge for a menu item: the text sits on a filled pill (a circle for one digit)
 * in the badge colour.
 */
public class AppWallCountView extends AppCompatTextView {

    private static final int BADGE_COLOR = 0xFFF44336;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    public AppWallCountView(Context context) {
        this(context, null);
    }

    public AppWallCountView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AppWallCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgePaint.setColor(BADGE_COLOR);
        setGravity(Gravity.CENTER);
    }

    /** Never narrower than tall, so one digit gets a round badge. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        badgeRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(badgeRect, radius, radius, badgePaint);
        super.onDraw(canvas);
    }
}
