/*
 * Builds the home page grid of cards on top of a header and footer adapter. BrowserUtils2 gives
 * each position its view type, and onCreateItemHolder and onBindItemHolder use that type to pick
 * one of six holders: text, weather, simple text, temperature, empty slot or site shortcut. Site
 * shortcut holders load icons through SiteIcons and fall back to a colored initial. moveItem
 * reorders shortcuts by swapping their contents between neighbouring list slots, and every holder
 * reads the text size preference once, when it is created.
 */
package app.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.browser.BrowserUtils;
import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import config.BrowserConfig;
import app.resids.DrawableIds;
import app.res.value.IdRes;
import app.res.value.LayoutRes;
import app.res.value.StringRes;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import homepage.HomePageItem;
import recycler.BaseHolder;
import recycler.HeaderFooterAdapter;
import recycler.HolderListener;
import thumbnail.SiteIcons;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.appwall.GiftEntity;

import java.util.List;

public class HomeCardAdapter extends HeaderFooterAdapter {
    /**
     * Five opaque ARGB colors for the initial shown when a site icon fails to load; onLoadFailed
     * picks one by string length modulo 5.
     */
    public static final int[] COLORS = new int[]{0xFFFFC727, 0xFF1FBAEE, 0xFFFF435E, 0xFFFF972E, 0xFF23E3CA};
    private HolderListener listener;
    /**
     * Passed whole to WeatherCardHolder.bind, which reads only its first element as a GiftEntity.
     */
    private List items;
    /**
     * title and subtitle are handed to TemperatureHolder.bind as its first and second argument.
     */
    private String subtitle;
    private String title;

    public HomeCardAdapter(Context activity) {
        super(activity);
    }

    @Override
    public void onBindItemHolder(BaseHolder holder, int position) {
        // Dispatches on the holder's view type, which must match the holder class created for it
        // in onCreateItemHolder; a type with no case here is left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                ((TextCardHolder) holder).bind();
                return;
            case 1:
                ((WeatherCardHolder) holder).bind(items);
                return;
            case 2:
                ((SimpleTextHolder) holder).bind();
                return;
            case 5:
                ((TemperatureHolder) holder).bind(title, subtitle);
                return;
            case 4:
                ((EmptyCardHolder) holder).bind();
                return;
            // Only site shortcuts read the item at this position.
            case 3:
                ((ItemCardHolder) holder).bind((HomePageItem) getItem(position));
                return;
        }
    }

    @Override
    public BaseHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeText, parent, false);
            return new TextCardHolder(view, listener);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeWeather, parent, false);
            return new WeatherCardHolder(view, listener);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeSimpleText, parent, false);
            return new SimpleTextHolder(view, listener);
        } else if (viewType == 5) {
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeTemperature, parent, false);
            return new TemperatureHolder(view, listener);
        } else if (viewType == 4) {
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeEmpty, parent, false);
            return new EmptyCardHolder(view, listener);
        } else {
            // Type 3 and any type not tested above get the site shortcut layout, so an unknown
            // type is created as an ItemCardHolder but never bound.
            view = LayoutInflater.from(context).inflate(LayoutRes.itemHomeSite, parent, false);
            return new ItemCardHolder(view, listener);
        }
    }

    @Override
    public int getItemType(int position) {
        // The view type is chosen from the adapter, the position and the item at that position.
        return BrowserUtils2.getItemViewType(this, position, (HomePageItem) getItem(position));
    }

    // Swaps id, title, url and image url of two items
    private void swapItems(HomePageItem item1, HomePageItem item2) {
        // Only id, title, url and image url move between the two objects. The objects stay in
        // their slots, and count and sort stay with the slot, so saving them by id keeps the order.
        long tempId = item1.getId();
        String tempTitle = item1.getTitle();
        String tempUrl = item1.getUrl();
        String tempImageUrl = item1.getImageUrl();

        item1.setId(item2.getId());
        item1.setTitle(item2.getTitle());
        item1.setUrl(item2.getUrl());
        item1.setImageUrl(item2.getImageUrl());

        item2.setId(tempId);
        item2.setTitle(tempTitle);
        item2.setUrl(tempUrl);
        item2.setImageUrl(tempImageUrl);
    }

    // Move an item in the list from fromPosition to toPosition
    public void moveItem(int fromPosition, int toPosition) {
        // Only the items between headers and footers can move, and adapter positions are shifted
        // by the header count to get list indices.
        int itemCount = getItemCount() - getHeaderCount() - getFooterCount();
        int from = fromPosition - getHeaderCount();
        int to = toPosition - getHeaderCount();

        // Moves to the same slot and any index outside the items are ignored, with no
        // notification.
        if (from != to && from >= 0 && from < itemCount && to >= 0 && to < itemCount) {
            // Adjacent swaps carry the moving content one slot at a time. Example with one header:
            // moveItem(1, 4) gives from 0 and to 3 and swaps slots 0-1, 1-2 and 2-3, so the first
            // item's content lands in slot 3 and the next three shift up by one.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    swapItems((HomePageItem) getItems().get(i), (HomePageItem) getItems().get(i + 1));
                }
            } else {
                for (int i = from; i > to; i--) {
                    swapItems((HomePageItem) getItems().get(i), (HomePageItem) getItems().get(i - 1));
                }
            }
            // The notification uses adapter positions, headers included, matching the values
            // passed in.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public void setListener(HolderListener listener) {
        this.listener = listener;
    }

    /**
     * Placeholder card whose visibility depends on the device mode and can be shown briefly
     * through toggleVisibility.
     */
    public static class EmptyCardHolder extends BaseHolder {
        private final AppCompatImageView iconView;
        private final TextView labelView;
        /**
         * Hides the card again; toggleVisibility posts it after showing the card.
         */
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                itemView.setVisibility(View.INVISIBLE);
            }
        };

        public EmptyCardHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            iconView = itemView.findViewById(IdRes.cardIcon);
            labelView = itemView.findViewById(IdRes.cardName);
            // The preference holds a percentage. Example: 120 gives scale 1.2, and setTextScale
            // computes 14 * 1.2 = 16.8, truncated to 16 sp.
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            int deviceMode = DeviceUtils.getDeviceMode();
            // Any other device mode leaves the icon background untouched
            switch (deviceMode) {
                // Modes 0, 4 and 5 keep the current visibility and modes 2 and 3 hide the card;
                // all five still get the themed icon background below.
                case 0:
                case 4:
                case 5:
                    break;
                case 2:
                    itemView.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    itemView.setVisibility(View.INVISIBLE);
                    itemView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    return;
            }
            int iconBackground = ThemeManager.getInstance().isNightMode() ? DrawableIds.emptyCardBackgroundNight : DrawableIds.emptyCardBackground;
            iconView.setBackgroundResource(iconBackground);
        }

        public void setTextScale(float scale) {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, and the int cast drops the fraction before the
            // size is set.
            labelView.setTextSize(2, (int) (14f * scale));
        }

        public void toggleVisibility() {
            // Cancels any pending hide so an earlier timer cannot hide a card that was just shown
            // again.
            itemView.removeCallbacks(hideRunnable);
            if (itemView.getVisibility() == View.VISIBLE) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // A shown card hides itself after 3000 ms unless it is toggled first.
                itemView.postDelayed(hideRunnable, 3000L);
            }
        }
    }

    // Holder for a site shortcut; shows a colored initial when its icon fails to load
    public static class ItemCardHolder extends BaseHolder implements RequestListener {
        private final ImageView imageView;
        private final TextView initialView;
        private HomePageItem item;
        private final TextView nameView;

        public ItemCardHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            imageView = itemView.findViewById(IdRes.cardIcon);
            initialView = itemView.findViewById(IdRes.cardInitial);
            nameView = itemView.findViewById(IdRes.cardName);
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target,
                                       DataSource dataSource, boolean isFirstResource) {
            // Returns the result of onImageReady, which is false, so Glide still puts the drawable
            // into the target.
            return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            // Show a colored letter avatar when the favicon fails to load
            TextView textView = initialView;
            HomePageItem item = this.item;
            // Takes the title's first character, so the title must be non-empty.
            textView.setText(item != null ? item.getTitle().substring(0, 1) : "");
            // Example: title "News" and image url "a.png" give length 9, and 9 % 5 = 4 picks
            // COLORS[4]. This line reads this.item directly, and bind sets it before the icon load
            // starts.
            int colorIndex = ((this.item.getTitle() + this.item.getImageUrl()).length())
                    % COLORS.length;
            imageView.setBackgroundColor(COLORS[colorIndex]);
            // Returning false leaves Glide to apply its own failure handling to the target.
            return false;
        }

        void bind(HomePageItem item) {
            // Kept so the Glide callbacks, which run later, know which item this holder shows.
            this.item = item;
            ThemeManager.getInstance().applyTheme(itemView);
            HomePageItem homePageItem = this.item;
            if (homePageItem != null) {
                // The icon address is resolved from the item's image url and page url before
                // loading, with this holder as the request listener.
                String iconUrl = SiteIcons.resolveIconUrl(homePageItem.getImageUrl(), this.item.getUrl());
                SiteIcons.loadIconWithTransform(imageView, iconUrl, this);
                nameView.setText(this.item.getTitle());
            }
        }

        public boolean onImageReady(Drawable resource, Object model, Target target,
                                    DataSource dataSource, boolean isFirstResource) {
            // Clears the letter and the background color (0 is fully transparent) left by a failed
            // load, which matters when the holder is recycled from a card whose icon failed.
            initialView.setText("");
            imageView.setBackgroundColor(0);
            return false;
        }

        public void setTextScale(float scale) {
            nameView.setTextSize(2, (int) (14f * scale));
        }
    }

    // Holder that shows a name with a temperature, or a placeholder
    public static class TemperatureHolder extends BaseHolder {
        private final AppCompatImageView iconView;
        /**
         * highView and lowView show bind's first and second string; only highView follows the text
         * scale.
         */
        private final TextView lowView;
        private final TextView highView;

        public TemperatureHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            iconView = itemView.findViewById(IdRes.cardIcon);
            highView = itemView.findViewById(IdRes.cardName);
            lowView = itemView.findViewById(IdRes.cardTemperature);
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        void bind(String highTemp, String lowTemp) {
            ThemeManager.getInstance().applyTheme(itemView);
            // If either string is null or empty, the icon and a placeholder text show and the
            // second line is cleared. Example: ("A", "21") hides the icon and shows "A" and a bold
            // "21°".
            if (TextUtils.isEmpty(highTemp) || TextUtils.isEmpty(lowTemp)) {
                iconView.setVisibility(View.VISIBLE);
                highView.setText(StringRes.temperatureEmpty);
                lowView.setText("");
            } else {
                iconView.setVisibility(View.GONE);
                highView.setText(highTemp);
                lowView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                lowView.setText(lowTemp + "°");
            }
        }

        public void setTextScale(float scale) {
            highView.setTextSize(2, (int) (14f * scale));
        }
    }

    // Holder for a simple single-line text card
    public static class SimpleTextHolder extends BaseHolder {
        private final TextView titleView;
        private final TextView iconView;

        public SimpleTextHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            titleView = itemView.findViewById(IdRes.simpleCardTitle);
            iconView = itemView.findViewById(IdRes.simpleCardIcon);
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            // The icon background follows the theme style resource from BrowserUtils on every
            // bind.
            iconView.setBackgroundResource(BrowserUtils.getThemeStyleRes());
        }

        public void setTextScale(float scale) {
            titleView.setTextSize(2, (int) (14f * scale));
        }
    }

    // Holder for a weather info card
    public static class WeatherCardHolder extends BaseHolder {
        private final AppCompatImageView iconView;
        private final TextView cityView;
        private final TextView temperatureView;

        public WeatherCardHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            iconView = itemView.findViewById(IdRes.weatherIcon);
            cityView = itemView.findViewById(IdRes.weatherTitle);
            temperatureView = itemView.findViewById(IdRes.weatherTemperature);
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        void bind(List gifts) {
            ThemeManager.getInstance().applyTheme(itemView);
            // The background is themed before the early return, so an empty list still yields a
            // styled card with no change to icon or label.
            temperatureView.setBackgroundResource(BrowserUtils.getThemeStyleRes());
            if (gifts == null || gifts.size() == 0) {
                return;
            }
            // Only the first entry is used, and it must be a GiftEntity; its icon url is loaded
            // with a night or day placeholder.
            Object gift = gifts.get(0);
            int placeholder = ThemeManager.getInstance().isNightMode()
                    ? DrawableIds.weatherPlaceholderNight
                    : DrawableIds.weatherPlaceholder;
            SiteIcons.loadIcon(iconView, ((GiftEntity) gift).getIconUrl(), placeholder);
            // The label is a fixed English string, not a string resource.
            cityView.setText("Weather");
        }

        public void setTextScale(float scale) {
            cityView.setTextSize(2, (int) (14f * scale));
        }
    }

    // Holder for a plain text card with title and icon
    public static class TextCardHolder extends BaseHolder {
        /**
         * This field holds the view with id textCardIcon, and bind only sets its background.
         */
        private final TextView subtitleView;
        private final TextView titleView;

        public TextCardHolder(View itemView, HolderListener listener) {
            super(itemView, listener);
            BrowserUtils2.setRippleBackground(itemView.getContext(), itemView);
            titleView = itemView.findViewById(IdRes.textCardTitle);
            subtitleView = itemView.findViewById(IdRes.textCardIcon);
            int textSize = PrefsManager.getInstance().getInt("prisario_text_size_change", BrowserConfig.getInstance().getDefaults().textSize);
            setTextScale(((float) textSize) / 100f);
        }

        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            // Night mode picks the night background drawable; the title text is not set in this
            // holder.
            int iconBackground = ThemeManager.getInstance().isNightMode()
                    ? DrawableIds.textCardBackgroundNight
                    : DrawableIds.textCardBackground;
            subtitleView.setBackgroundResource(iconBackground);
        }

        public void setTextScale(float scale) {
            titleView.setTextSize(2, (int) (14f * scale));
        }
    }
}
