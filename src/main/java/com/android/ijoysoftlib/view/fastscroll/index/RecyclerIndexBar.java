/*
 * A side bar view that draws one of two thumbs, an index thumb or a scroll thumb, through the
 * shared activeDrawer reference; the constructor picks the index thumb. Drawing and touch handling
 * happen only while both mAllowShown and mLayerVisible are true. Each change to either flag posts
 * a hide task that clears mLayerVisible 3000 ms later, unless a touch is in progress. Thumb colors
 * are chosen once at construction from whether the current theme is dark, with the resource accent
 * color as the third color in every case.
 */
package com.android.ijoysoftlib.view.fastscroll.index;

import indexbar.IndexDrawer;
import indexbar.IndexLetter;
import indexbar.IndexThumb;
import indexbar.ScrollThumb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import colortheme.ThemeManager;

import util.Logger;

import app.resids.ColorIds;

public class RecyclerIndexBar extends View {

    private final IndexThumb indexThumb;
    private final ScrollThumb scrollThumb;
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the hide that an earlier
     * postDelayed queued.
     */
    private final Runnable hideTask;
    private IndexDrawer activeDrawer;

    private boolean mAllowShown = true;
    private boolean mLayerVisible = false;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is true scheduleHide posts
     * nothing, so the bar stays up during a drag.
     */
    private boolean touching = false;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideTask = () -> setLayerVisible(false);

        int color = getResources().getColor(ColorIds.accent, context.getTheme());
        indexThumb = new IndexThumb(this);
        // The dark theme gets translucent white tints and the light theme gets translucent black
        // ones, so the track contrasts with the background either way.
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            indexThumb.setColors(0x1AFFFFFF, 0x99FFFFFF, color);
        } else {
            indexThumb.setColors(0x1A000000, 0x99000000, color);
        }

        scrollThumb = new ScrollThumb(this);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            scrollThumb.setColors(0x1AFFFFFF, Color.TRANSPARENT, color);
        } else {
            scrollThumb.setColors(0x1A000000, Color.TRANSPARENT, color);
        }


        activeDrawer = indexThumb;
    }


    /**
     * The pending hide is removed before posting, so at most one hide is queued and every call
     * restarts the full 3000 ms countdown.
     */
    private void scheduleHide() {
        if (mLayerVisible && mAllowShown && !touching) {
            removeCallbacks(hideTask);
            postDelayed(hideTask, 3000);
        }
    }

    /**
     * The early return skips the redraw and reschedule when nothing changed; the log line runs
     * before the assignment, so it records the old value.
     */
    private void setAllowShown(boolean allowShown) {
        Logger.log("WanKaiLog", "mAllowShown = " + mAllowShown);
        if (mAllowShown == allowShown) {
            return;
        }
        mAllowShown = allowShown;
        invalidate();
        scheduleHide();
    }

    /**
     * When hideTask sets this to false, the following scheduleHide sees mLayerVisible false and
     * posts nothing, so hiding does not re-arm itself.
     */
    private void setLayerVisible(boolean layerVisible) {
        if (mLayerVisible == layerVisible) {
            return;
        }
        mLayerVisible = layerVisible;
        invalidate();
        scheduleHide();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only the active drawer advances its scroll animation, so the thumb that is not shown is
        // never stepped from here.
        activeDrawer.computeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        indexThumb.setAttached(true);
        scrollThumb.setAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indexThumb.setAttached(false);
        scrollThumb.setAttached(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAllowShown && mLayerVisible) {
            activeDrawer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Zero-sized layouts are skipped, so the thumbs keep their last bounds; both thumbs get
        // the same padded rectangle.
        if (w > 0 && h > 0) {
            indexThumb.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            scrollThumb.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while hidden lets the touch pass to views underneath and leaves the hide
        // timer alone.
        if (!mLayerVisible || !mAllowShown) return false;

        // Every event cancels the pending hide; only UP or CANCEL posts it again, so MOVE events
        // keep the bar up for the whole gesture.
        removeCallbacks(hideTask);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            postDelayed(hideTask, 3000);
        }
        return activeDrawer.onTouchEvent(event);
    }

    /**
     * Showing the layer also starts the 3000 ms hide countdown through setLayerVisible; the
     * indicator is then dismissed with argument 0.
     */
    public void setCurrentLetter(IndexLetter indexLetter) {
        setLayerVisible(true);
        indexThumb.getIndicator().dismiss(0);
    }

    /**
     * Only the scroll thumb is updated; this does not show the layer or touch the hide timer.
     */
    public void setFastScrollPercent(float percent) {
        scrollThumb.setScrollPercent(percent);
    }
}
