package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

/** The place a screen keeps for a medium-rectangle banner. */
public class RectangleAdsContainer extends FrameLayout {

    public RectangleAdsContainer(Context context) {
        super(context);
    }

    public RectangleAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pauses the banner it holds, as a screen does when it goes to the background. */
    public void pause() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).pause();
            }
        }
    }
}
