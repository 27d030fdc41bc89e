/*
 * Layout root that reports touch-downs landing outside registered views. On each ACTION_DOWN,
 * every registered listener whose view is hidden, or whose on-screen rectangle does not contain
 * the raw pointer position, is called before the event is passed to the children. Listeners are
 * called in the order they were registered. Only the down event is checked, so later events of the
 * same gesture are never reported.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layout root that tells each registered listener of the touches that start outside the view
 * it registered with, before they reach the children.
 */
public class TouchView extends FrameLayout {

    public interface OnTouchEventListener {
        void onTouchEvent(View view, MotionEvent event);
    }

    /**
     * Keyed by view, so registering the same view again replaces its listener but keeps its first
     * place in the order.
     */
    private final Map<View, OnTouchEventListener> listeners = new LinkedHashMap<>();
    private final Rect bounds = new Rect();

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTouchListener(View view, OnTouchEventListener listener) {
        listeners.put(view, listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (Map.Entry<View, OnTouchEventListener> entry : listeners.entrySet()) {
                View view = entry.getKey();
                // getGlobalVisibleRect returns false for a view with no visible area, and such a
                // view counts as touched outside.
                if (!view.getGlobalVisibleRect(bounds) || !bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    entry.getValue().onTouchEvent(view, event);
                }
            }
        }
        // Listeners never consume the event; children always receive it afterwards.
        return super.dispatchTouchEvent(event);
    }
}
