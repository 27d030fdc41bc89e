/*
 * Fakes a vertical swipe on the web view by sending it synthetic touch events driven by one of two
 * value animators. When an animator starts, a DOWN is sent at mid-height. Each frame sends a MOVE
 * at the animated fraction of the view height. The end sends a CANCEL. The show animator drags
 * from 0.5 to 1.25 of the height, and the hide animator from 0.5 to -0.25. All events of one
 * gesture share the stored down time. The web view's touchAnimationDone flag is cleared at the
 * start and set again at the end.
 */
package com.android.webviewlib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;

public class AnimationTouchHelper implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private CustomWebView webView;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Set once per gesture in onAnimationStart and passed as the down time of every event in that
     * gesture, so the web view sees DOWN, MOVE and CANCEL as one continuous touch.
     */
    private long downTime;

    AnimationTouchHelper(CustomWebView webView) {
        this.webView = webView;
        initAnimators();
    }

    private void cancelAnimations() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationEnd(Animator animator) {
        // After a normal end the animated value is the final one, 1.25 or -0.25, so the CANCEL
        // lands outside the view. Cancelling a ValueAnimator also ends it, so a cancelled run
        // reports its current value here.
        float percent = (float)((ValueAnimator)animator).getAnimatedValue();
        dispatchTouchEvent(MotionEvent.ACTION_CANCEL, percent);
        webView.touchAnimationDone = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {}

    @Override
    public void onAnimationStart(Animator animator) {
        // The down time is recorded before the DOWN is dispatched, so the DOWN's event time and
        // down time match.
        downTime = SystemClock.uptimeMillis();
        webView.touchAnimationDone = false;
        dispatchTouchEvent(MotionEvent.ACTION_DOWN, 0.5f);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Updates that arrive while the animator is not running are dropped, so MOVEs only fall
        // between the start's DOWN and the end's CANCEL.
        if (!animator.isRunning()) {
            return;
        }
        float percent = (float)animator.getAnimatedValue();
        dispatchTouchEvent(MotionEvent.ACTION_MOVE, percent);
    }

    private void removeAnimatorListeners() {
        if (showAnimator != null) {
            showAnimator.removeAllUpdateListeners();
            showAnimator.removeAllListeners();
        }

        if (hideAnimator != null) {
            hideAnimator.removeAllUpdateListeners();
            hideAnimator.removeAllListeners();
        }
    }

    public void playHideAnimation() {
        // A running animator is stopped first, which closes its gesture with a CANCEL, so two
        // animators never feed moves into one touch stream.
        cancelAnimations();
        hideAnimator.start();
    }

    public void playShowAnimation() {
        cancelAnimations();
        showAnimator.start();
    }

    // Sends a synthetic touch at the horizontal centre, at the given fraction of the view height.
    private void dispatchTouchEvent(int action, float percent) {
        // Example: with a view height of 1000 and percent 1.25, the touch is placed at y = 1250,
        // below the bottom edge.
        MotionEvent event = MotionEvent.obtain(downTime,
                SystemClock.uptimeMillis(),
                action,
                webView.getWidth() / 2,
                webView.getHeight() * percent,
                0);
        webView.dispatchTouchEvent(event);
    }

    private void initAnimators() {
        // When called from the constructor both animators are still null, so these two calls do
        // nothing.
        cancelAnimations();
        removeAnimatorListeners();

        // Drags from the middle to a quarter of the height past the bottom over 200 ms.
        showAnimator = ValueAnimator.ofFloat(0.5F, 1.25F);
        showAnimator.addListener(this);
        showAnimator.addUpdateListener(this);
        showAnimator.setDuration(200);

        hideAnimator = ValueAnimator.ofFloat(0.5F, -0.25F);
        hideAnimator.addListener(this);
        hideAnimator.addUpdateListener(this);
        hideAnimator.setDuration(200);
    }
}
