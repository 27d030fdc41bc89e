/*
 * Shows city search results as tappable text rows in one of two layouts chosen by mode, and opens
 * the weather screen for the tapped city. The inner holder reads the adapter's items and activity
 * at click time, so a click resolves against the list shown at that moment.
 */
package app.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.browser.activity.WeatherActivity;

import java.util.ArrayList;
import java.util.List;

import model.CityRecord;
import app.format.CityFormatter;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import weather.WeatherRequests;

public class TextItemAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List items = new ArrayList();
    /**
     * A mode of 1 selects CityFormatter output and the first item layout; any other value selects
     * the built label and the second layout.
     */
    private int mode;

    public TextItemAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }


    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void bindItem(TextItemViewHolder holder, int position) {
        CityRecord record = (CityRecord) items.get(position);
        if (mode == 1) {
            holder.textView.setText(CityFormatter.format(record));
        } else {
            // Builds "name, region (country)" and drops each empty part: name A, an empty region
            // and country C give "A (C)".
            StringBuilder builder = new StringBuilder(record.getName());
            if  (!TextUtils.isEmpty(record.getRegion())) {
                builder.append(", ").append(record.getRegion());
            }
            if  (!TextUtils.isEmpty(record.getCountry())) {
                builder.append(" (").append(record.getCountry()).append(")");
            }
            holder.textView.setText(builder.toString());
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TextItemAdapter.TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mode == 1) {
            return new TextItemViewHolder(activity.getLayoutInflater().inflate(LayoutIds.autoCompleteTextItem1, parent, false));
        } else {
            return new TextItemViewHolder(activity.getLayoutInflater().inflate(LayoutIds.autoCompleteTextItem2, parent, false));
        }
    }


    /**
     * A different list first empties the one held before, which may be the caller's earlier list.
     * The new list is kept by reference, so a later clearItems empties it too.
     */
    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TextItemViewHolder) holder, position);
    }


    /**
     * Inner class so clicks can read items and activity from the adapter.
     */
    class TextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        TextItemViewHolder(View itemView) {
            super(itemView);
            // The theme is applied once, when the row is created.
            ThemeManager.getInstance().applyTheme(itemView);
            textView = itemView.findViewById(ViewIds.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Requests weather for the tapped city, opens the weather screen, which shows it once
            // stored, then ends the activity.
            int position = getAdapterPosition();
            // NO_POSITION means the row has no current adapter position, for example while an
            // update is pending, and items.get would fail on it.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CityRecord record = (CityRecord) items.get(position);
            WeatherRequests.fetchWeatherByLatLng(record, false);
            activity.startActivity(new Intent(activity, WeatherActivity.class));
            AndroidUtil.end(activity);
        }
    }
}
