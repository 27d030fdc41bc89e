/*
 * Computes a cumulative offset for every adapter position from a span size per view type, which
 * subclasses supply through getSpanSize. Offsets are recomputed when the adapter is attached to a
 * RecyclerView and on each full-change, insert or removal notification its observer receives. A
 * grid layout advances the offset once per row; a linear layout advances it once per item. Each
 * recomputation builds a fresh calculator whose offsets array has one entry per item.
 */
package app.list;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SpanOffsetAdapter extends RecyclerView.Adapter {

    /**
     * Registered only while attached. Range-changed and move notifications do nothing here,
     * because the AdapterDataObserver defaults for them are empty.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new SimpleDataObserver() {
        @Override
        public void onChanged() {
            refreshOffsets();
        }
    };

    private OffsetCalculator offsetCalculator;
    private RecyclerView recyclerView;

    protected abstract int getSpanSize(int viewType);

    private void refreshOffsets() {
        if (offsetCalculator != null) {
            offsetCalculator = null;
        }
        if (recyclerView == null) {
            return;
        }

        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The grid check must come first because GridLayoutManager is a LinearLayoutManager; any
        // other layout manager leaves no calculator.
        if (lm instanceof GridLayoutManager) {
            offsetCalculator = new GridOffsetCalculator(recyclerView, (GridLayoutManager) lm, this);
        } else if (lm instanceof LinearLayoutManager) {
            offsetCalculator = new LinearOffsetCalculator(recyclerView, (LinearLayoutManager) lm, this);
        } else {
            return;
        }
        offsetCalculator.calculate();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerAdapterDataObserver(dataObserver);
        this.recyclerView = recyclerView;
        refreshOffsets();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
        this.recyclerView = null;
    }

    public static abstract class OffsetCalculator {
        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final SpanOffsetAdapter adapter;


        protected int[] offsets;
        protected int runningOffset;

        public OffsetCalculator(RecyclerView recyclerView, LinearLayoutManager lm, SpanOffsetAdapter adapter) {
            this.recyclerView = recyclerView;
            layoutManager = lm;
            this.adapter = adapter;
        }

        final void calculate() {
            final int itemCount = adapter.getItemCount();
            offsets = new int[itemCount];
            runningOffset = 0;
            int spanSize;
            // Span sizes are cached per view type, so getSpanSize runs once per type in each pass.
            SparseIntArray itemSpansCache = new SparseIntArray();
            for (int i = 0; i < itemCount; i++) {
                int itemType = adapter.getItemViewType(i);
                int index = itemSpansCache.indexOfKey(itemType);
                if (index >= 0) {
                    spanSize = itemSpansCache.valueAt(index);
                } else {
                    spanSize = adapter.getSpanSize(itemType);
                    itemSpansCache.put(itemType, spanSize);
                }
                assignOffset(i, itemType, itemCount, spanSize);
            }
        }

        protected abstract void assignOffset(int position, int itemType, int itemCount, int spanSize);
    }

    private static class GridOffsetCalculator extends OffsetCalculator {
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;

        private int spanUsed;

        public GridOffsetCalculator(RecyclerView recyclerView, GridLayoutManager lm, SpanOffsetAdapter adapter) {
            super(recyclerView, lm, adapter);
            spanCount = lm.getSpanCount();
            spanSizeLookup = lm.getSpanSizeLookup();
        }

        @Override
        public void assignOffset(int position, int itemType, int itemCount, int spanSize) {
            int currentSpanSize;
            // Without a SpanSizeLookup each item takes one column.
            if (spanSizeLookup == null) {
                currentSpanSize = 1;
            } else {
                currentSpanSize = spanSizeLookup.getSpanSize(position);
            }

            if (spanUsed + currentSpanSize > spanCount) {
                spanUsed = currentSpanSize;
                runningOffset = runningOffset + spanSize;
                offsets[position] = runningOffset;
            } else {
                spanUsed += currentSpanSize;
                offsets[position] = runningOffset;
            }

            if (position == itemCount - 1 && spanUsed > 0) {
                runningOffset = runningOffset + spanSize;
            }
        }
    }

    private static class LinearOffsetCalculator extends OffsetCalculator {
        public LinearOffsetCalculator(RecyclerView recyclerView, LinearLayoutManager lm, SpanOffsetAdapter adapter) {
            super(recyclerView, lm, adapter);
        }

        @Override
        protected void assignOffset(int position, int itemType, int itemCount, int spanSize) {
            // Each item's offset is the sum of the span sizes before it: sizes 5, 5 and 8 give 0,
            // 5 and 10, leaving 18.
            runningOffset = offsets[position] = runningOffset;
            runningOffset = runningOffset + spanSize;
        }
    }
}
