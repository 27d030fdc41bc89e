package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A layout that shows one gift of the app wall in its ICON, TITLE, NAME and BADGE views. */
public class AppWallLayout extends FrameLayout {

    public AppWallLayout(Context context) {
        super(context);
    }

    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
