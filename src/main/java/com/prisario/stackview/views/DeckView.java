/*
 * Lays out tab cards as an overlapping vertical stack and drives it by touch. refreshTasks copies
 * the tabs from Callback.getData() into the list, reuses or creates one DeckChildView per tab, and
 * reports each card through onChildBound and then onChildReady. Each card is two thirds of the
 * view's height, and each card's top sits a third of a card below the previous one. The view's own
 * scrollY moves the stack, clamped to the range set by maxScroll. Touches go through
 * onInterceptTouchEvent and onTouchEvent, which share the down position, velocity tracker and drag
 * state. A drag becomes either a vertical scroll, flung with OverScroller and finished in
 * computeScroll, or a sideways swipe of one card that finishSwipe either dismisses or slides back.
 */
package com.prisario.stackview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A vertical stack of tab cards, each overlapping the one before it. The stack scrolls up and
 * down; a tap on a card picks its tab and a sideways swipe dismisses it. The tabs come from
 * {@link Callback#getData()}, in stack order.
 */
public class DeckView extends FrameLayout {

    /**
     * For each card, refreshTasks calls onChildBound and then onChildReady, going through the tabs
     * in stack order.
     */
    public interface Callback {
        /** The stack has stopped scrolling. */
        void onDeckIdle();

        /** A card was created or reused for the tab. */
        void onChildBound(DeckChildView child, Object tab);

        /** The tabs to show, first at the top of the stack. */
        ArrayList getData();

        /** The card is in place and may be filled (title, thumbnail). */
        void onChildReady(WeakReference childRef, Object tab);

        void onChildClicked(Object tab);

        /** The card was swiped away; index is its place in getData(). */
        void onChildDismissed(Object tab, int index);
    }

    /** While true, notifyDataChanged does nothing; refreshTasks rebuilds once at the end. */
    public boolean batchUpdate;
    /** Cards are drawn dark when set before they are built. */
    public boolean nightMode;

    private Callback callback;
    /**
     * One card per tab, with the tab objects as keys; it is rebuilt on each refresh.
     */
    private final HashMap<Object, DeckChildView> taskViewMap = new HashMap<>();
    /**
     * The tabs as copied at the last refresh. Positions here are the index reported by
     * onChildDismissed and the order in which cards are laid out.
     */
    private final ArrayList<Object> tabs = new ArrayList<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * 16dp kept around the cards; at density 3 that is 48 px.
     */
    private final int margin;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean scrolling;
    /**
     * Set only during a sideways swipe; a gesture has either this or scrolling, never both.
     */
    private DeckChildView swipedChild;
    /**
     * -1 means no scroll is waiting for the first layout.
     */
    private int pendingScrollIndex = -1;

    public DeckView(Context context) {
        this(context, null);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        margin = (int) (16 * getResources().getDisplayMetrics().density);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        refreshTasks();
    }

    /** The card shown for each tab. */
    public HashMap getTaskViewMap() {
        return taskViewMap;
    }

    public void notifyDataChanged() {
        if (!batchUpdate) {
            refreshTasks();
        }
    }

    /**
     * Rebuilds the stack from getData(): cards of tabs still present are kept, the others are
     * dropped, new tabs get new cards.
     */
    public void refreshTasks() {
        // Copied before clearing so cards of tabs still present can be taken back. Cards left in
        // the copy are simply not added again.
        HashMap<Object, DeckChildView> oldViews = new HashMap<>(taskViewMap);
        taskViewMap.clear();
        tabs.clear();
        removeAllViews();
        // With no callback the stack ends up empty, so the loop never reaches the callback calls
        // below.
        ArrayList data = callback == null ? null : callback.getData();
        if (data != null) {
            tabs.addAll(data);
        }
        for (Object tab : tabs) {
            DeckChildView child = oldViews.remove(tab);
            if (child == null) {
                child = new DeckChildView(getContext(), nightMode);
            }
            // A reused card may still be half swiped or faded from an earlier gesture.
            child.setTranslationX(0);
            child.setAlpha(1.0f);
            child.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onChildClicked(tab);
                }
            });
            addView(child);
            taskViewMap.put(tab, child);
            callback.onChildBound(child, tab);
            callback.onChildReady(new WeakReference<>(child), tab);
        }
        requestLayout();
    }

    /** Scrolls so the card at index is in view; waits for the first layout if there was none. */
    public void scrollToChild(int index) {
        if (getHeight() == 0) {
            pendingScrollIndex = index;
            return;
        }
        scroller.forceFinished(true);
        // Centres the card: with a height of 900, cards are 600 high and 200 apart. Index 3 gives
        // 600 - 150 = 450, which is then clamped to the scroll range.
        scrollTo(0, clampScroll(index * step() - (getHeight() - cardHeight()) / 2));
    }

    private int cardHeight() {
        // Must match the height spec in onMeasure, since scroll limits and card positions are
        // computed from it.
        return getHeight() * 2 / 3;
    }

    /** The distance between the tops of two neighbouring cards. */
    private int step() {
        return cardHeight() / 3;
    }

    private int maxScroll() {
        // With a height of 900, a 48 margin and 5 tabs, the content is 96 + 600 + 4 × 200 = 1496,
        // so the largest scroll is 596. With one tab it is 0.
        int content = margin * 2 + cardHeight() + Math.max(0, tabs.size() - 1) * step();
        return Math.max(0, content - getHeight());
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, maxScroll()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cardWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - margin * 2), MeasureSpec.EXACTLY);
        // Every card gets the same exact size, whatever its content.
        int cardHeightSpec = MeasureSpec.makeMeasureSpec(height * 2 / 3, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cardWidthSpec, cardHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Later children are drawn over earlier ones, so each card covers the lower part of
            // the one before it.
            int childTop = margin + i * step();
            child.layout(margin, childTop, margin + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
        // The first layout with a real height carries out a scroll that scrollToChild had to put
        // off.
        if (pendingScrollIndex >= 0 && getHeight() > 0) {
            int index = pendingScrollIndex;
            pendingScrollIndex = -1;
            scrollToChild(index);
        } else {
            // Clamps again, because a refresh or resize may have shrunk the scroll range below the
            // current position.
            scrollTo(0, clampScroll(getScrollY()));
        }
    }

    /** The top-most card under the point, given in this view's coordinates. */
    private DeckChildView findChildAt(float x, float y) {
        // Adds the scroll offset to convert from view to content coordinates. The loop starts from
        // the last child because it is the one drawn on top.
        float contentY = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && contentY >= child.getTop() && contentY < child.getBottom()) {
                return (DeckChildView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returns false on a down so cards still get their taps; the stack takes the
                // gesture only once detectDrag sees movement.
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                return detectDrag(ev);
            default:
                return false;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        scrolling = false;
        swipedChild = null;
        // A new touch stops a fling still running.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    /** Starts a vertical scroll or a sideways swipe of the touched card once the finger moves. */
    private boolean detectDrag(MotionEvent ev) {
        if (scrolling || swipedChild != null) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // With a slop of 24, a move of dx 10 and dy 30 starts a scroll. A move of dx 30 and dy 20
        // starts a sideways swipe instead.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            scrolling = true;
            lastY = ev.getY();
        } else if (Math.abs(dx) > touchSlop) {
            // Stays null if the down landed between or below cards, and then the gesture is not
            // taken.
            swipedChild = findChildAt(downX, downY);
        }
        if (scrolling || swipedChild != null) {
            // Stops any parent from taking the gesture once it is ours.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // endGesture recycles the tracker, so one is obtained here if none exists before any
        // branch uses it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                if (!detectDrag(ev)) {
                    return true;
                }
                if (scrolling) {
                    // Lifting the finger 50 px raises scrollY by 50, moving the stack up with it.
                    scrollTo(0, clampScroll(getScrollY() + (int) (lastY - ev.getY())));
                    lastY = ev.getY();
                } else {
                    float dx = ev.getX() - downX;
                    swipedChild.setTranslationX(dx);
                    // Fades with distance: on a 1080 wide view, a 540 px drag leaves alpha at 0.5.
                    swipedChild.setAlpha(Math.max(0.0f, 1.0f - Math.abs(dx) / getWidth()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(ev);
                // Velocity in pixels per second, capped at the platform's largest fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (scrolling) {
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // The sign is negated because a downward finger speed must lower scrollY.
                        // The fling is bounded to 0 through maxScroll.
                        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxScroll());
                        postInvalidateOnAnimation();
                    } else if (callback != null) {
                        // A slow release stops at once; after a fling, idle is reported from
                        // computeScroll instead.
                        callback.onDeckIdle();
                    }
                } else if (swipedChild != null) {
                    finishSwipe(swipedChild, velocityTracker.getXVelocity());
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swipedChild != null) {
                    // A cancel passes no velocity, so only the distance dragged decides.
                    finishSwipe(swipedChild, 0);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void endGesture() {
        scrolling = false;
        swipedChild = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * A card pulled past a third of the width, or flung sideways, leaves and is reported
     * dismissed; otherwise it slides back.
     */
    private void finishSwipe(DeckChildView child, float velocityX) {
        float dx = child.getTranslationX();
        // On a 1080 wide view, a card dragged more than 360 px leaves. So does one flung faster
        // than eight times the minimum fling speed in the direction it was dragged.
        boolean dismiss = Math.abs(dx) > getWidth() / 3f
                || (Math.abs(velocityX) > minFlingVelocity * 8 && Math.signum(velocityX) == Math.signum(dx));
        if (!dismiss) {
            child.animate().translationX(0).alpha(1.0f).setDuration(150).start();
            return;
        }
        // Slides a full width toward the side it was dragged to.
        float target = (dx < 0 ? -1 : 1) * getWidth();
        child.animate().translationX(target).alpha(0.0f).setDuration(150).withEndAction(() -> {
            // The index is looked up when the animation ends, from the current tabs. If the card
            // no longer belongs to any tab, nothing is reported.
            for (int index = 0; index < tabs.size(); index++) {
                Object tab = tabs.get(index);
                if (taskViewMap.get(tab) == child && callback != null) {
                    callback.onChildDismissed(tab, index);
                    return;
                }
            }
        }).start();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Clamped on each frame in case the range shrank during the fling; when the fling
            // ends, the callback is told the deck is idle.
            scrollTo(0, clampScroll(scroller.getCurrY()));
            if (scroller.isFinished()) {
                if (callback != null) {
                    callback.onDeckIdle();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
