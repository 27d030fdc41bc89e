/*
 * Draws a square image view whose chosen corners are cut into rounded, transparent shapes. Each
 * draw renders the view into an off-screen ARGB bitmap, erases the area outside a quarter-ellipse
 * at each enabled corner with a DST_OUT paint, and then copies that bitmap onto the real canvas.
 * Corner size and the corners to round come from XML attributes; a view built in code keeps all
 * four flags false and so draws with no corner removed.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.browser.FilletStyleables;
import com.prisario.browser.view.square.SquareImageView;

/**
 * 圆角图片控件
 */

public class FilletImageView extends SquareImageView {

    /**
     * Default in pixels; a view built in code scales it by screen density in init, while from XML
     * it is only the unscaled fallback when the attribute is absent.
     */
    private int cornerWidth = 10; // 圆角宽度
    private int cornerHeight = 10; // 圆角高度

    private Paint cornerPaint; // 绘制圆角画笔
    /**
     * A null Xfermode means ordinary source-over drawing, so the finished bitmap is copied onto
     * the canvas as is.
     */
    private Paint clearPaint;

    private boolean topLeft;
    private boolean bottomLeft;
    private boolean topRight;
    private boolean bottomRight;

    public FilletImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, FilletStyleables.FILLET_SIZE);
            // Index 1 of FILLET_SIZE is read as the width and index 0 as the height; these indexes
            // must match the attribute order in FilletStyleables.
            cornerWidth = typedArray.getDimensionPixelSize(1, cornerWidth);
            cornerHeight = typedArray.getDimensionPixelSize(0, cornerHeight);
            typedArray.recycle();

            TypedArray typedArray2 = context.obtainStyledAttributes(attrs, FilletStyleables.FILLET_CORNERS);
            // Every flag defaults to false, so only corners set true in XML are rounded.
            topLeft = typedArray2.getBoolean(1, false);
            bottomLeft = typedArray2.getBoolean(0, false);
            topRight = typedArray2.getBoolean(3, false);
            bottomRight = typedArray2.getBoolean(2, false);
            typedArray2.recycle();
        } else {
            float size = context.getResources().getDisplayMetrics().density;
            // The int field truncates the product: with a density of 2.75, 10 becomes 27.
            cornerWidth *= size;
            cornerHeight *= size;
        }
        // 设置画笔的颜色
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);

        // 通俗地说，就是要画两个图片相交的地方,既然使用了这个模式，
        // 必须在图片上绘制先要绘制的内容，最后在整个图片的上面绘制后要绘制的内容
        // DST_OUT后绘制的部分总是去掉原文相交部分,看上去就是后面绘制的部分若跟原图相交，就会将后绘制的跟原图相交的部分抹去
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A new bitmap is made on every draw; with a zero width or height, as before layout,
            // createBitmap throws IllegalArgumentException and the catch skips drawing for that
            // frame.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            // The view paints into the off-screen canvas first, because DST_OUT can only erase
            // pixels already there.
            super.draw(canvas1);
            // 若跟左上角有交集，就后绘制的左上角的部分，同时抹去原图相交的部分
            if (topLeft) {
                Path path = new Path();
                path.moveTo(0, cornerHeight);
                path.lineTo(0, 0);
                path.lineTo(cornerWidth, 0);
                // The oval is twice the corner size; starting at -90, its top point (cornerWidth,
                // 0), and sweeping -90 ends at its left point (0, cornerHeight), so the closed
                // path is the sliver between the corner and the curve, e.g. the part of a 10 by 10
                // square outside a radius-10 arc.
                path.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
                path.close();
                canvas1.drawPath(path, cornerPaint);
            }

            if (topRight) {
                Path path = new Path();
                path.moveTo(getWidth(), cornerHeight);
                path.lineTo(getWidth(), 0);
                path.lineTo(getWidth() - cornerWidth, 0);
                // Starts at the oval's top point (width - cornerWidth, 0) and sweeps clockwise to
                // its right point (width, cornerHeight), closing the sliver at the top-right
                // corner.
                path.arcTo(new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), 0 + cornerHeight * 2), -90, 90);
                path.close();
                canvas1.drawPath(path, cornerPaint);
            }

            if (bottomLeft) {
                Path path = new Path();
                path.moveTo(0, getHeight() - cornerHeight);
                path.lineTo(0, getHeight());
                path.lineTo(cornerWidth, getHeight());
                // Starts at the oval's bottom point (cornerWidth, height) and sweeps to its left
                // point (0, height - cornerHeight).
                path.arcTo(new RectF(0, getHeight() - cornerHeight * 2, 0 + cornerWidth * 2, getHeight()), 90, 90);
                path.close();
                canvas1.drawPath(path, cornerPaint);
            }

            if (bottomRight) {
                Path path = new Path();
                path.moveTo(getWidth() - cornerWidth, getHeight());
                path.lineTo(getWidth(), getHeight());
                path.lineTo(getWidth(), getHeight() - cornerHeight);
                // Starts at the oval's right point (width, height - cornerHeight) and sweeps to
                // its bottom point (width - cornerWidth, height).
                path.arcTo(new RectF(getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2, getWidth(), getHeight()), 0, 90);
                path.close();
                canvas1.drawPath(path, cornerPaint);
            }

            canvas.drawBitmap(bitmap, 0, 0, clearPaint);
            // Recycled only after being drawn, since drawing a recycled bitmap throws.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
