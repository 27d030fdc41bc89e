package com.android.ijoysoftlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

/**
 * A vertical layout whose top part folds away: when a nested scrolling child (a RecyclerView)
 * is scrolled up, the whole layout first scrolls up by as much as the fold height, and only then
 * the child scrolls. Scrolling down unfolds it again once the child is back at its top. Each
 * change is reported as an offset (0 unfolded, -foldHeight fully folded) and a ratio (1
 * unfolded, 0 fully folded).
 */
public class TopFoldLayout extends LinearLayout implements NestedScrollingParent2 {

    public interface OnFoldHeightChangeListener {
        void onFoldHeightChanged(int offset, float ratio);
    }

    private OnFoldHeightChangeListener listener;
    private int foldHeight;
    private int folded;

    public TopFoldLayout(Context context) {
        this(context, null);
    }

    public TopFoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnFoldHeightChangeListener(OnFoldHeightChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets how far the layout can fold. A layout folded further than the new height is unfolded
     * to it.
     */
    public void setFoldHeight(int foldHeight) {
        this.foldHeight = Math.max(0, foldHeight);
        if (folded > this.foldHeight) {
            setFolded(this.foldHeight);
        }
        requestLayout();
    }

    private void setFolded(int folded) {
        this.folded = folded;
        scrollTo(0, folded);
        if (listener != null) {
            float ratio = foldHeight == 0 ? 1f : 1f - folded / (float) foldHeight;
            listener.onFoldHeightChanged(-folded, ratio);
        }
    }

    /**
     * The last child is made tall enough that the layout has no empty space at its bottom when it
     * is fully folded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (foldHeight == 0 || count == 0) {
            return;
        }
        int contentHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                contentHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        int missing = getMeasuredHeight() + foldHeight - contentHeight;
        View last = getChildAt(count - 1);
        if (missing > 0 && last.getVisibility() != GONE) {
            last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(last.getMeasuredHeight() + missing, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && foldHeight > 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target);
    }

    /** Scrolling up folds the layout before the child scrolls. */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (dy > 0 && folded < foldHeight) {
            int used = Math.min(dy, foldHeight - folded);
            setFolded(folded + used);
            consumed[1] = used;
        }
    }

    /** Scrolling down that the child could not take (it is at its top) unfolds the layout. */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed < 0 && folded > 0) {
            setFolded(folded + Math.max(dyUnconsumed, -folded));
        }
    }
}
