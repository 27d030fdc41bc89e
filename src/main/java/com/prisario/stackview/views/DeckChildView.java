package com.prisario.stackview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One card of a {@link DeckView}: a title bar over the tab's thumbnail. Child 0 is the card itself,
 * so callers can clip and outline it.
 */
public class DeckChildView extends FrameLayout {

    private final LinearLayout card;
    private final TextView titleView;
    private final ImageView thumbnailView;
    private Object tab;

    public DeckChildView(Context context, boolean nightMode) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(nightMode ? 0xff35363a : Color.WHITE);
        card.setElevation(4 * density);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (12 * density);
        titleView.setPadding(padding, 0, padding, 0);
        card.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setBackgroundColor(nightMode ? 0xff242527 : 0xfff2f2f2);
        card.addView(thumbnailView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the tab's title in the given colour, and the thumbnail when one is given. */
    public void bind(Object tab, Bitmap thumbnail, String title, int titleColor) {
        this.tab = tab;
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        if (thumbnail != null) {
            setThumbnail(tab, thumbnail);
        }
    }

    /** Ignored when the card now shows another tab, or the bitmap is missing or recycled. */
    public void setThumbnail(Object tab, Bitmap bitmap) {
        if (tab != this.tab || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        thumbnailView.setImageBitmap(bitmap);
    }
}
