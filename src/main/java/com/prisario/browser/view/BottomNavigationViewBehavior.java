/*
 * Keeps a bottom bar pinned to the bottom edge of a CoordinatorLayout and shifts it vertically
 * whenever an AppBarLayout it depends on changes.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.an;
import android.util.AttributeSet;
import android.view.View;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior {
    public BottomNavigationViewBehavior() {
    }

    /**
     * A behavior named in a layout XML file is built through this (Context, AttributeSet)
     * constructor.
     */
    public BottomNavigationViewBehavior(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public final boolean a(CoordinatorLayout paramCoordinatorLayout, View paramView, int paramInt) {
        ((an) paramView.getLayoutParams()).topMargin = (paramCoordinatorLayout.getMeasuredHeight() - paramView.getMeasuredHeight());
        return super.a(paramCoordinatorLayout, paramView, paramInt);
    }

    @Override
    public final boolean a(CoordinatorLayout paramCoordinatorLayout, View layoutParamsObj, View childObj) {
        an lp = (an) childObj.getLayoutParams();
        if (lp != null) {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.a();
            if (behavior != null) {
                // Moves this view by the negated value the app bar's behavior returns; if the app
                // bar's layout params have no behavior, the view is not moved.
                layoutParamsObj.setTranslationY(-behavior.c());
            }
        }
        return false;
    }

    @Override
    public final boolean a(View paramView1, View paramView2) {
        return paramView2 instanceof AppBarLayout;
    }
}
