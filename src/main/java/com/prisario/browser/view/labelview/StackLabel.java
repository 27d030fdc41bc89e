/*
 * Shows text labels in rows that wrap. onMeasure and onLayout walk the children with the same
 * rule: place each child to the right of the last, and start a new row when it would pass the
 * width. Each label is a horizontal item holding a TextView first and a delete ImageView second.
 * updateTheme and setEditable depend on that order and on the delete button's id. Clicks, long
 * clicks and delete taps go to the listeners, which are read when the event happens, so they may
 * be set after setLabelList.
 */
package com.prisario.browser.view.labelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.resids.DrawableIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import label.OnLabelClickListener;
import label.OnLabelLongClickListener;

/**
 * Labels laid out in rows that wrap, like words in a line of text. While editable each label shows
 * a delete button; a tap on it tells the click listener with that button and takes the label away.
 */
public class StackLabel extends ViewGroup {

    /**
     * Used as the gap between labels, the gap between rows and each item's padding, all 8dp.
     */
    private final int spacing;
    private boolean editable;
    private OnLabelClickListener clickListener;
    private OnLabelLongClickListener longClickListener;

    public StackLabel(Context context) {
        this(context, null);
    }

    public StackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setLabelList(List<String> labels) {
        // Replaces every label, so labels removed earlier through their delete buttons do not come
        // back unless they are in the new list.
        removeAllViews();
        for (String label : labels) {
            addView(createLabel(label));
        }
        // New labels are created without a text colour, so the theme colour is applied here.
        updateTheme();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        for (int i = 0; i < getChildCount(); i++) {
            // Reaches the button by its id in each item; labels created later read the flag in
            // createLabel.
            getChildAt(i).findViewById(ViewIds.labelDeleteButton).setVisibility(editable ? VISIBLE : GONE);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLabelLongClickListener(OnLabelLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** Colours the labels' text after the current theme. */
    public void updateTheme() {
        int color = ThemeManager.getInstance().getMajorTextColor();
        // Child 0 of each item is the TextView because createLabel adds it before the delete
        // button.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) ((ViewGroup) getChildAt(i)).getChildAt(0)).setTextColor(color);
        }
    }

    private View createLabel(final String label) {
        final LinearLayout item = new LinearLayout(getContext());
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(spacing, spacing / 2, spacing, spacing / 2);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onLabelClick(v, label);
            }
        });
        text.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLabelLongClick(v, label);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        item.addView(text);
        ImageView delete = new ImageView(getContext());
        delete.setId(ViewIds.labelDeleteButton);
        delete.setImageResource(DrawableIds.labelDelete);
        delete.setVisibility(editable ? VISIBLE : GONE);
        // The listener gets the delete ImageView as its view, not the TextView, so it can tell a
        // delete from an ordinary tap on the same label.
        delete.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onLabelClick(v, label);
            }
            // The item is removed after the listener returns, and whether or not a listener is
            // set.
            removeView(item);
        });
        item.addView(delete);
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST keeps each label no wider than the content width, so even a long label fits
            // alone on a row.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // With a content width of 300, a spacing of 16 and labels 120 wide, the second label
            // starts at 136 and ends at 256, which fits. The third would start at 272 and end at
            // 392, so it wraps to a new row. The x > 0 test keeps a first label on its row even if
            // it is too wide.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is always the full size of the spec; only the height follows the rows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maxWidth = right - left - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must repeat onMeasure's wrapping rule exactly, or labels would be placed in rows
            // other than the ones measured.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
