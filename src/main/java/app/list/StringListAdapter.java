/*
 * Lists image URLs in a RecyclerView, with header and footer counts reserved around them that
 * getItemPosition translates away. RecyclerViewHelper picks each position's view type: type 101
 * gets an action row, and anything else gets an image row that loads the URL with Glide and shows
 * a check mark when it matches ThemeManager's current skin path. Both row kinds report clicks and
 * long presses to one OnItemActionListener with their type, 101 or 100, and the adapter position.
 * refresh sends a payload, so existing rows only update their check marks instead of reloading
 * images.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.browser.RecyclerViewHelper;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.util.ListUtils;

public class StringListAdapter extends RecyclerView.Adapter {

    private final WebBaseActivity activity;
    /**
     * Passed into each holder when it is created, so setListener must be called before rows are
     * created for them to report events.
     */
    private OnItemActionListener listener;
    private final List items;
    private int headerCount = 0;
    private int footerCount = 0;

    public StringListAdapter(WebBaseActivity activity) {
        this.items = new ArrayList();
        this.activity = activity;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public String getItem(int position) {
        return (String) items.get(getItemPosition(position));
    }

    public int getItemPosition(int position) {
        // Header positions have no item behind them and are rejected; with 2 headers, position 1
        // throws and position 3 maps to index 1.
        if (position < headerCount) {
            throw new IllegalArgumentException("Position < HeaderCount; Position = " + position + "; HeaderCount = " + headerCount);
        }
        return position - headerCount;
    }

    public void refresh() {
        // The non-empty payload routes every row through the three-argument onBindViewHolder,
        // which only refreshes check marks.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 5 items and 1 footer the list has 8 rows.
        return ListUtils.size(items) + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the position relative to the header and footer counts; the mapping
        // itself lives in RecyclerViewHelper.
        return RecyclerViewHelper.getPlaceholderValue(position, headerCount, footerCount);
    }

    /**
     * None of the count or item setters notify the RecyclerView, so callers must trigger a refresh
     * after changing them.
     */
    public void setFooterCount(int count) {
        this.footerCount = count;
    }

    public void setHeaderCount(int count) {
        this.headerCount = count;
    }

    /**
     * Copies the given list; a null or empty list clears the items.
     */
    public void setItems(List itemList) {
        items.clear();
        if (ListUtils.size(itemList) > 0) {
            items.addAll(itemList);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only image rows bind data; action rows have none.
        if (viewHolder instanceof WebPageViewHolder) {
            ((WebPageViewHolder) viewHolder).bind((String) items.get(getItemPosition(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is the action item type, everything else is an image item
        if (viewType == 101) {
            View view = LayoutInflater.from(activity).inflate(LayoutIds.imageActionItem, parent, false);
            return new ActionViewHolder(listener, view);
        } else {
            View view = LayoutInflater.from(activity).inflate(LayoutIds.imageItem, parent, false);
            return new WebPageViewHolder(activity, listener, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, final List payloads) {
        // Empty payloads mean a full bind, which the base implementation forwards to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else if (viewHolder instanceof WebPageViewHolder) {
            ((WebPageViewHolder) viewHolder).updateChecked();
        }
    }

    public interface OnItemActionListener {
        void onItemClick(int viewType, View view, int adapterPosition);

        void onItemLongClick(int viewType, View view, int adapterPosition);
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final OnItemActionListener listener;

        public ActionViewHolder(OnItemActionListener listener, View view) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The theme is applied once at creation, since this row has no data to rebind.
            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reports type 101 so the listener can tell action rows from image rows, which
                // report 100.
                listener.onItemClick(101, view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClick(101, view, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows.
            return true;
        }
    }

    public class WebPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final WebBaseActivity activity;
        private final AppCompatImageView iconView;
        private final TextView titleText;
        private final OnItemActionListener listener;
        private final AppCompatImageView checkView;
        private String url;

        public WebPageViewHolder(WebBaseActivity activity, OnItemActionListener listener, View view) {
            super(view);
            this.activity = activity;
            this.listener = listener;
            this.iconView = (AppCompatImageView) view.findViewById(ViewIds.image);
            this.checkView = (AppCompatImageView) view.findViewById(ViewIds.check);
            this.titleText = (TextView) view.findViewById(ViewIds.label);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bind(String url) {
            this.url = url;
            // Only for device types 1, 3 or 4 does the first item get a visible label and the
            // selected background; every other row hides the label and clears the background,
            // undoing state left on a recycled holder.
            int deviceType = DeviceUtils.getDeviceType();
            if ((deviceType == 1 || deviceType == 3 || deviceType == 4) &&
                    getItemPosition(getAdapterPosition()) == 0) {
                this.titleText.setVisibility(View.VISIBLE);
                this.titleText.setText(BrowserUtils2.getUnsetValue(getItemPosition(getAdapterPosition())));
                this.iconView.setBackgroundResource(DrawableIds.selectedBackground);
            } else {
                this.titleText.setVisibility(View.GONE);
                this.iconView.setBackground(null);
            }
            // Glide refuses a destroyed activity, so loading is skipped then; the placeholder also
            // stands in when a load fails.
            if (!this.activity.isDestroyed()) {
                Glide.with(this.activity)
                        .load(url).placeholder(DrawableIds.imagePlaceholder)
                        .error(DrawableIds.imagePlaceholder)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .dontAnimate()
                        .into(this.iconView);
            }
            updateChecked();
        }

        public void updateChecked() {
            // Shows the check mark only when this row's URL, from its last bind, equals the
            // current skin path.
            checkView.setVisibility(this.url.equals(ThemeManager.getInstance().getSkinPath()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                this.listener.onItemClick(100, view, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClick(100, view, getAdapterPosition());
            }
            return true;
        }
    }
}
