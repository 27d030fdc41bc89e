/*
 * Binds one browser tab to a card in a RecyclerView, showing a thumbnail from the shared cache, a
 * title and a URL. The constructor looks up the child views once and sends clicks on the whole
 * card and on the icon to the same onClick, which passes them to the listener with the adapter
 * position. bind styles the card two ways: one look for the current tab and another for every
 * other tab, each split by mode. In mode 0 the current card is white with accent-colored text; any
 * other mode fills it with the accent color and uses white text. Both branches set the background,
 * the text colors and the stroke width, so a recycled holder keeps no current-tab look.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.view.RoundImageView;
import com.prisario.browser.view.roundcorners.RoundFrameLayout;

import app.resids.ResourceIdsE;
import app.res.value.StringRes;
import app.browser.BrowserUtils2;
import app.settings.ThemeManager;
import thumbnail.ThumbnailCache;
import app.listener.ItemClickListener;

public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView title;
    private final TextView url;
    private final AppCompatImageView cover;
    private final RoundFrameLayout container;
    private final ImageView icon;
    /**
     * Read once when the holder is built, and used only for the current-tab background when mode
     * is not 0.
     */
    private final int themeColor;
    private final int mode;
    private final ItemClickListener listener;

    public TabViewHolder(View itemView, ItemClickListener listener, int mode) {
        super(itemView);
        this.mode = mode;
        this.themeColor = ThemeManager.getInstance().getAccentColor();
        container = (RoundFrameLayout) itemView;
        cover = itemView.findViewById(ResourceIdsE.tabThumbnail);
        icon = itemView.findViewById(ResourceIdsE.tabIcon);
        title = itemView.findViewById(ResourceIdsE.tabTitle);
        url = itemView.findViewById(ResourceIdsE.tabUrl);
        this.listener = listener;
        itemView.setOnClickListener(this);
        // Giving the icon the same listener means a tap on it reaches onClick with the icon as v,
        // so the listener can tell it apart from a tap on the card.
        icon.setOnClickListener(this);
    }

    public void bind(CustomWebView view, boolean current) {
        Bitmap bitmap = ThumbnailCache.getInstance().getThumbnailFor(null, view);
        // A recycled bitmap cannot be drawn, so it is treated the same as a missing one, and the
        // image is cleared so a reused holder does not show another tab's thumbnail.
        if (bitmap != null && !bitmap.isRecycled()) {
            cover.setImageBitmap(bitmap);
        } else {
            cover.setImageDrawable(null);
        }

        String titleText = view.getTitle();
        // A null or empty title falls back to the default tab title string.
        if (TextUtils.isEmpty(titleText)) {
            titleText = itemView.getContext().getString(StringRes.defaultTabTitle);
        }
        title.setText(titleText);
        // A home page shows the fixed default URL string instead of its own URL.
        url.setText(view.isHomePage() ? itemView.getContext().getString(StringRes.defaultTabUrl) : view.getUrl());
        if (current) {
            container.setBackgroundColor(mode == 0 ? Color.WHITE : themeColor);
            int color = ThemeManager.getInstance().getAccentColor();

            title.setTextColor(mode == 0 ? color : Color.WHITE);
            url.setTextColor(mode == 0 ? color : Color.WHITE);

            // A RoundImageView cover takes the accent as its border color; otherwise the icon is
            // tinted instead.
            if (cover instanceof RoundImageView) {
                ((RoundImageView) cover).setBorderColor(color);
            } else {
                icon.setColorFilter(mode == 0 ? color : Color.WHITE);
            }

            // The current tab always gets a 1 dp accent stroke, while other tabs get no stroke in
            // mode 0 and a 0.5 dp gray stroke otherwise.
            container.setStrokeWidth(BrowserUtils2.dpToPx(itemView.getContext(), 1.0f));
            container.setStrokeColor(color);
        } else {
            container.setBackgroundColor(mode == 0 ? 0xffECECEC : Color.WHITE);
            int color = 0xff999999;
            title.setTextColor(mode == 0 ? 0xffA3A3A3 : color);
            url.setTextColor(mode == 0 ? 0xffA3A3A3 : color);

            if (cover instanceof RoundImageView) {
                ((RoundImageView) cover).setBorderColor(mode == 0 ? 0xffDDDDDD : color);
            } else {
                icon.setColorFilter(mode == 0 ? 0xffA3A3A3 : color);
            }

            if (mode == 0) {
                container.setStrokeWidth(0);
            } else {
                container.setStrokeWidth(BrowserUtils2.dpToPx(itemView.getContext(), 0.5f));
                container.setStrokeColor(color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed, so the listener may receive -1.
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }
}
