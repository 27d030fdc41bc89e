package com.prisario.browser.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives the IndexOutOfBoundsException RecyclerView throws while laying
 * out when the adapter's data changed without a matching notification ("Inconsistency
 * detected"). That layout pass is skipped instead of crashing the app.
 */
public class CatchExceptionLayoutManager extends GridLayoutManager {

    public CatchExceptionLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
