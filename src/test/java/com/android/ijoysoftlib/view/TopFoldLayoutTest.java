/*
 * Drives the nested-scroll callbacks of TopFoldLayout the way a scrolling child would, and follows
 * the fold through the listener and getScrollY. In onNestedPreScroll the layout takes upward
 * scrolling until the whole fold height is used. Downward scrolling passes to the child, and only
 * the part the child reports as unconsumed in onNestedScroll unfolds the layout.
 */
package com.android.ijoysoftlib.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopFoldLayoutTest {

    /**
     * Last values passed to the fold listener: the offset is minus the folded amount, and the
     * ratio is the visible share of the fold height.
     */
    private int lastOffset;
    private float lastRatio;

    @Test
    public void scrollingUpFoldsFirstAndScrollingDownPastTheChildTopUnfolds() {
        TopFoldLayout layout = new TopFoldLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child);
        layout.setOnFoldHeightChangeListener((offset, ratio) -> {
            lastOffset = offset;
            lastRatio = ratio;
        });
        layout.setFoldHeight(100);

        int[] consumed = new int[2];
        layout.onNestedPreScroll(child, 0, 30, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(30, consumed[1]);
        assertEquals(-30, lastOffset);
        // With a fold height of 100 and 30 folded, the ratio is (100 - 30) / 100 = 0.7.
        assertEquals(0.7f, lastRatio, 0.001f);
        assertEquals(30, layout.getScrollY());

        // Only the rest of the fold is taken; the child scrolls the remainder.
        consumed = new int[2];
        layout.onNestedPreScroll(child, 0, 100, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(70, consumed[1]);
        assertEquals(-100, lastOffset);
        assertEquals(0f, lastRatio, 0.001f);

        // Scrolling down is left to the child until it reports what it could not take.
        consumed = new int[2];
        layout.onNestedPreScroll(child, 0, -40, consumed, ViewCompat.TYPE_TOUCH);
        assertEquals(0, consumed[1]);
        // The 40 the child could not take unfolds from -100 to -60.
        layout.onNestedScroll(child, 0, 0, 0, -40, ViewCompat.TYPE_TOUCH);
        assertEquals(-60, lastOffset);

        // An unconsumed -500 overshoots and is held at offset 0, fully unfolded, with the layout
        // scrolled back to 0.
        layout.onNestedScroll(child, 0, 0, 0, -500, ViewCompat.TYPE_TOUCH);
        assertEquals(0, lastOffset);
        assertEquals(1f, lastRatio, 0.001f);
        assertEquals(0, layout.getScrollY());
    }
}
